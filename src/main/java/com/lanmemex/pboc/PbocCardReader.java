/*
 * Runs a PBOC/EMV contact-card flow over APDUs sent through a static CallBackInterface: power on,
 * read a payment directory record, select the application, GET PROCESSING OPTIONS, READ RECORD
 * over each AFL entry, then an optional first GENERATE AC whose results are packed into a TLV
 * block for the caller. runTransaction, readRecord, readTrack2 and readCardInfo each repeat that
 * chain up to the point they need, and executeIssuerScripts later reuses the first GENERATE AC
 * command and values that buildCardData saved. All state lives in static fields, so callback must
 * be set first and calls must not overlap. Each step returns 0 on success, the callback's nonzero
 * code, or errorCode / -1 on a bad status or missing tag, and the caller stops at the first
 * nonzero result.
 */
package com.lanmemex.pboc;

import android.text.format.Time;
import android.util.Log;

import com.lanmemex.callback.CallBackInterface;

import java.text.SimpleDateFormat;
import java.security.SecureRandom;

public final class PbocCardReader {
	/**
	 * Must be assigned before any public method runs; every card command, power-on and power-off
	 * goes through it.
	 */
	public static CallBackInterface callback;

	/**
	 * Written into GPO and GENERATE AC data wherever a data object list asks for the one-byte tag
	 * 156; runTransaction and readRecord take it from the caller, readTrack2 and readCardInfo set
	 * 96.
	 */
	private static byte transactionType = 0;
	/**
	 * Length of the part of the first GENERATE AC template after its first 11 value bytes;
	 * buildCardData uses it to place every field after that part.
	 */
	private static int arqcDataLength = 0;
	/**
	 * BCD date bytes last written by buildTlvData, reused by buildCardData so both carry the same
	 * date.
	 */
	private static byte[] dateBytes = new byte[3];
	/**
	 * Five bytes written whenever a data object list asks for the one-byte tag 149.
	 */
	private static byte[] tvrDefault = {-128, 0, 4, -24, 0};
	/**
	 * Filled by parseCdolData from the first record carrying a matching cdol1Tag entry; generateAc
	 * expands it and executeIssuerScripts compares both lengths.
	 */
	private static byte[] cdol1Data = new byte[100];
	private static byte cdol1Length = 0;
	private static byte[] cdol2Data = new byte[100];
	private static byte cdol2Length = 0;
	private static byte[] aip = new byte[4];
	/**
	 * Only the first four bytes are set, by readApplicationData, and they feed both the 9F37 DOL
	 * entry and buildCardData.
	 */
	private static byte[] unpredictableNumberSource = new byte[10];
	private static byte[] gpoHeader = new byte[2];
	private static byte[] track2Data = new byte[100];
	private static int track2Length = 0;
	/**
	 * First six bytes hold the caller's amount; buildTlvData copies from here for a 9F02 entry, so
	 * clearing it sends a zero amount.
	 */
	private static byte[] amountAuthorizedBuffer = new byte[20];
	/**
	 * Exact bytes of the last first GENERATE AC command, header included; executeIssuerScripts
	 * resends its body after byte 5.
	 */
	private static byte[] acCommandData = new byte[200];
	private static int acCommandLength = 0;
	private static byte[] idData = new byte[100];
	private static int idLength = 0;
	private static byte[] idType = new byte[2];
	private static byte[] cardholderName = new byte[100];
	private static int cardholderNameLength = 0;
	private static byte[] cardholderNameExt = new byte[100];
	private static int cardholderNameExtLength = 0;
	/**
	 * This field and the ones down to unpredictableNumber are copies saved at the end of
	 * buildCardData and later packed into executeIssuerScripts' output.
	 */
	private static byte[] terminalCapabilities = new byte[3];
	private static byte[] tvr = new byte[5];
	private static byte[] atc = new byte[2];
	private static byte[] aipValue = new byte[2];
	private static byte[] terminalCountryCode = new byte[2];
	private static byte[] transactionDate = new byte[3];
	private static byte[] amountAuthorized = new byte[6];
	private static byte[] transactionCurrencyCode = new byte[2];
	private static byte[] amountOther = new byte[6];
	private static byte[] unpredictableNumber = new byte[4];
	private static byte[] panSequence = new byte[10];
	private static byte[] applicationExpiryDate = new byte[10];
	private static int reserved = 0x00000000;
	/**
	 * Equals -1, the same value findTlvValue returns when a tag is not found.
	 */
	private static int errorCode = 0xFFFFFFFF;

	private static String logTag = "pboc";
	/**
	 * One-byte tags are compared as 256 plus a negative byte, two-byte tags split into high and
	 * low byte, so these plain ints stand for the wire bytes.
	 */
	private static int aidTag = 79;
	private static int responseTemplateTag = 128;
	private static int issuerScriptTag = 134;
	private static int sfiTag = 136;
	private static int cdol1Tag = 140;
	private static int cdol2Tag = 141;
	private static int issuerAuthTag = 145;
	private static int atcGetDataTag = 40758;
	private static int pdolTag = 40760;

	/**
	 * Always reports 0; it checks nothing.
	 */
	public static int isReady() {
		return 0;
	}

	/**
	 * Sends the first GENERATE AC with the expanded CDOL1 data, keeps a copy of the command for
	 * executeIssuerScripts, copies the start of the command data into gpoData, and extracts the
	 * responseTemplateTag value into acData. Returns 0, a callback error, errorCode on a bad
	 * status or a reply under 20 bytes, or -1 if the template is absent.
	 */
	private static int generateAc(byte generateAC, byte[] gpoData,
			byte[] acData) {
		byte[] ApduBuf = new byte[1024];
		byte[] cdol1DataBuf = new byte[1024];
		byte[] CommandBuf = new byte[1024];
		byte[] ResponseBuf = new byte[1024];
		int[] rxLength = new int[2];
		int[] dataLength = new int[2];

		int ret = 0;

		// Header 80 AE 80 00; P1 0x80 is the byte executeIssuerScripts replaces with 0x40 on its
		// second command.
		ApduBuf[0] = -128;
		ApduBuf[1] = -82;
		ApduBuf[2] = -128;
		ApduBuf[3] = 0;

		buildTlvData(cdol1Data, cdol1Length, cdol1DataBuf, dataLength);
		ApduBuf[4] = ((byte) dataLength[0]);
		copyBytes(ApduBuf, 5, cdol1DataBuf, 0, dataLength[0]);

		// Saved before sending so executeIssuerScripts can resend the same body even if this call
		// later fails.
		copyBytes(acCommandData, 0, ApduBuf, 0,
				dataLength[0] + 5);
		acCommandLength = (dataLength[0] + 5);

		ret = sendApdu(dataLength[0] + 5, ApduBuf, ResponseBuf,
				rxLength);

		if (ret == 0) {
			// A two-byte reply starting 0x61 means the card holds more data; GET RESPONSE with Le
			// taken from the second byte fetches it into the same buffer.
			if ((rxLength[0] == 2) && (ResponseBuf[0] == 97)) {
				CommandBuf[0] = 0;
				CommandBuf[1] = -64;
				CommandBuf[2] = 0;
				CommandBuf[3] = 0;
				CommandBuf[4] = ResponseBuf[1];

				ret = sendApdu(5, CommandBuf, ResponseBuf, rxLength);
				if (ret != 0) {
					return ret;
				}
			}

			// Success needs the last two bytes to be 0x90 0x00; 256 plus the signed byte equals
			// 144 only for 0x90.
			if (256 + ResponseBuf[rxLength[0] - 2] == 144
					&& ResponseBuf[rxLength[0] - 1] == 0) {
				if (rxLength[0] >= 20) {
					// buildCardData reads fixed offsets of these 29 CDOL1 data bytes (amount at 0,
					// other amount at 6, currency at 12, TVR at 14, country at 19, type at 24), so
					// the card's CDOL1 must list its tags in that order.
					copyBytes(gpoData, 0, ApduBuf, 5, 29L);

					gpoData[29] = 124;
					gpoData[30] = 0;
					copyBytes(gpoData, 31, ResponseBuf, 3, 2L);

					copyBytes(gpoData, 33, ResponseBuf, 16, 4L);

					ret = findTlvValue(ResponseBuf, rxLength[0],
							responseTemplateTag, acData, dataLength);
					// The template value starts with 11 fixed bytes (one, two, then eight) and the
					// rest is the variable part; for a 32-byte value this gives 32 - 9 - 2 = 21.
					arqcDataLength = (dataLength[0] - 9 - 2);
				} else {
					ret = errorCode;
				}
			} else {
				ret = errorCode;
			}
		} else {
			return ret;
		}
		return ret;
	}

	/**
	 * Full read: runs every step through the first GENERATE AC, returns track 2, the first PAN
	 * sequence byte and the TLV card data. The first six bytes of amount are required, and
	 * cardData must hold arqcDataLength + 89 bytes.
	 */
	public static int runTransaction(byte transactionType, byte[] amount,
			byte[] panSeqNo, byte[] track2, int[] track2Length, byte[] cardData,
			int[] cardDataLength) {
		byte[] apduBuf = new byte[1024];
		byte[] DriveData = new byte[100];
		byte[] GPOData = new byte[100];
		byte[] ACData = new byte[100];
		byte[] Pdol1Data = new byte[100];
		byte[] SaveRecord = new byte[30];

		int[] Response2Length = new int[2];
		int[] Response1Length = new int[2];

		byte[] icCardATR = new byte[2];

		copyBytes(amountAuthorizedBuffer, 0, amount, 0, 6L);
		PbocCardReader.transactionType = transactionType;
		PbocCardReader.track2Length = 0;

		int ret = powerOn(apduBuf, icCardATR);
		if (ret != 0) {
			return ret;
		}

		ret = selectPaymentDirectory(DriveData, Response1Length);
		if (ret != 0) {
			return ret;
		}
		copyBytes(SaveRecord, 0, DriveData, 0, Response1Length[0]);

		ret = selectApplication(DriveData, Response1Length[0], Pdol1Data,
				Response2Length);
		if (ret != 0) {
			return ret;
		}

		// GPO output is written into apduBuf, so it is zeroed after power-on used it.
		clearBuffer(apduBuf);
		ret = sendGetProcessingOptions(Pdol1Data, Response2Length[0], apduBuf,
				Response1Length);
		if (ret != 0) {
			return ret;
		}

		ret = readApplicationData(apduBuf, Response1Length[0]);
		if (ret != 0) {
			return ret;
		}

		copyBytes(track2, 0, track2Data, 0, PbocCardReader.track2Length);

		panSeqNo[0] = panSequence[0];
		track2Length[0] = PbocCardReader.track2Length;

		clearBuffer(DriveData);
		clearBuffer(GPOData);
		clearBuffer(ACData);

		// P1 0x80 asks the card for the first cryptogram; GPOData and ACData are filled for
		// buildCardData.
		ret = generateAc((byte) -128, GPOData, ACData);
		if (ret != 0) {
			return ret;
		}

		buildCardData(GPOData, ACData, cardData);
		// buildCardData's last field ends at arqcDataLength + 89; with arqcDataLength 21 the block
		// is 110 bytes.
		cardDataLength[0] = arqcDataLength + 89;
		return ret;
	}

	/**
	 * Passes one command to the callback with channel argument 0 and logs it; the callback fills
	 * the response and its length, and its return value is the step result.
	 */
	private static int sendApdu(int length, byte[] CmdInfoData,
			byte[] RspInfoData, int[] responseLength) {
		int res = 0;
		res = callback.Apdu_Command(0, length, CmdInfoData, RspInfoData,
				responseLength);
		Log.e(logTag,
				"Send:"
						+ ByteUtil.bytearrayToHexStringWithSpace(CmdInfoData,
								length));
		Log.e(logTag, "Recv:" + responseLength[0] + " bytes");
		return res;
	}

	/**
	 * Issues one GET DATA for the given two-byte tag on an already powered and selected card.
	 */
	public static int readData(int nTagName, byte[] pDataOut, int[] pnDataLen) {
		return getDataObject(nTagName, pDataOut, pnDataLen);
	}

	/**
	 * Same chain as runTransaction minus the track 2 and PAN sequence outputs; cardData receives
	 * the same TLV layout and cardDataLength the same arqcDataLength + 89.
	 */
	public static int readRecord(byte[] amount, byte transtype, byte[] cardData,
			int[] cardDataLength) {
		byte[] responseData = new byte[1024];
		byte[] apduData = new byte[100];
		byte[] apduResult = new byte[100];
		byte[] acData = new byte[100];
		byte[] responseData2 = new byte[100];
		byte[] fileNameData = new byte[30];
		int[] pdolLength = new int[2];
		int[] pnRecvLen1 = new int[2];

		byte[] icCardATR = new byte[2];
		copyBytes(amountAuthorizedBuffer, 0, amount, 0, 6L);
		PbocCardReader.transactionType = transtype;

		int ret = powerOn(responseData, icCardATR);
		if (ret != 0) {
			return ret;
		}

		ret = selectPaymentDirectory(apduData, pnRecvLen1);
		if (ret != 0) {
			return ret;
		}

		copyBytes(fileNameData, 0, apduData, 0, pnRecvLen1[0]);

		ret = selectApplication(apduData, pnRecvLen1[0], responseData2,
				pdolLength);
		if (ret != 0) {
			return ret;
		}
		clearBuffer(responseData);

		ret = sendGetProcessingOptions(responseData2, pdolLength[0],
				responseData, pnRecvLen1);
		if (ret != 0) {
			return ret;
		}

		ret = readApplicationData(responseData, pnRecvLen1[0]);
		if (ret != 0) {
			return ret;
		}

		clearBuffer(apduData);
		clearBuffer(apduResult);
		clearBuffer(acData);

		ret = generateAc((byte) -128, apduResult, acData);
		if (ret != 0) {
			return ret;
		}

		buildCardData(apduResult, acData, cardData);
		cardDataLength[0] = arqcDataLength + 89;

		return ret;
	}

	/**
	 * Reads every record named by the AFL, sets cdol data, track 2 and cardholder fields as side
	 * effects, then draws the unpredictable number. Since this runs after GPO, a PDOL asking for
	 * 9F37 gets whatever an earlier call left, zeros at first, while the GENERATE AC data gets the
	 * new number.
	 */
	private static int readApplicationData(byte[] afl, int aflLength) {
		int res = 0;
		byte[] responseData = new byte[200];
		byte[] aflEntry = new byte[50];
		int[] atcLength = new int[2];

		// each AFL entry is four bytes long
		for (int i = 0; i < aflLength / 4; i++) {
			copyBytes(aflEntry, 0, afl, i << 2, 4L);
			int ret = readAflEntry(aflEntry);
			if (ret == 0) {
				continue;
			}
			// readAflEntry returns only 0 or a callback code, so a code of 100 stops the loop yet
			// reports success.
			if (ret != 100) {
				res = ret;
			}
			return res;
		}

		// Four random bytes drawn with SecureRandom, each in 0..255 and stored as a signed byte.
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 4; i++) {
			unpredictableNumberSource[i] = ((byte) random.nextInt(256));
		}

		// Reads the atcGetDataTag object; its result and data are discarded.
		getDataObject(atcGetDataTag, responseData, atcLength);
		return res;
	}

	/**
	 * Finds the first occurrence of a one-byte tag (1..254) or two-byte tag (256..65535) by
	 * testing every offset, reads a one-byte unsigned length after it and copies that many bytes.
	 * Returns 0 with outLength set, or -1 when nothing matches or the tag is out of range,
	 * including 255.
	 */
	private static int findTlvValue(byte[] data, int length, int tag,
			byte[] outValue, int[] outLength) {
		int resultCode = 0;

		if ((tag > 0) && (tag < 255)) {
			for (int curIdx = 0; curIdx < length; curIdx++) {
				// Bytes 0x80 and up arrive negative, so the tag is compared as 256 plus the byte;
				// positive bytes are compared directly.
				if (data[curIdx] < 0) {
					if (256 + data[curIdx] == tag) {
						int tmpLength = data[(curIdx + 1)] < 0 ? 256 + data[(curIdx + 1)]
								: data[(curIdx + 1)];
						if (length - curIdx >= tmpLength) {
							copyBytes(outValue, 0, data, curIdx + 2,
									tmpLength);
							outLength[0] = tmpLength;
							return resultCode;
						}
					}
				} else if (data[curIdx] == tag) {
					int tmpLength = data[(curIdx + 1)] < 0 ? 256 + data[(curIdx + 1)]
							: data[(curIdx + 1)];
					if (length - curIdx >= tmpLength) {
						copyBytes(outValue, 0, data, curIdx + 2, tmpLength);
						outLength[0] = tmpLength;
						return resultCode;
					}
				}
			}
		} else if ((tag > 255) && (tag < 65536)) {
			// For pdolTag 40760 this gives 40760 / 256 = 159 and 40760 % 256 = 56; the cast turns
			// 159 into -97, matching the signed data byte.
			byte arrayIndex1 = (byte) (tag / 256);
			byte arrayIndex2 = (byte) (tag % 256);

			for (int curIdx = 0; curIdx < length - 1; curIdx++) {
				if ((data[curIdx] == arrayIndex1)
						&& (data[(curIdx + 1)] == arrayIndex2)) {
					int tmpLength = data[(curIdx + 2)] < 0 ? 256 + data[(curIdx + 2)]
							: data[(curIdx + 2)];
					if (length - curIdx >= tmpLength) {
						copyBytes(outValue, 0, data, curIdx + 3, tmpLength);
						outLength[0] = tmpLength;
						return resultCode;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Looks in one record for cdol1Tag followed by a length of 27..31 and the bytes 159, 2; copies
	 * that CDOL1 into cdolOut and cdol1Data, and if cdol2Tag follows directly, copies CDOL2 as
	 * well. Returns 0 when CDOL1 was found, 1 otherwise.
	 */
	private static int parseCdolData(byte[] record, int length, byte[] cdolOut) {
		int dataIndex = 0;

		for (; dataIndex < length; dataIndex++) {
			if (256 + record[dataIndex] != cdol1Tag)
				continue;
			// Both the length range and the leading 159, 2 entry must hold, so a CDOL1 of another
			// size or starting with another tag is passed over.
			if ((record[(dataIndex + 1)] < 27 || record[(dataIndex + 1)] >= 32)
					|| 256 + record[(dataIndex + 2)] != 159
					|| record[(dataIndex + 3)] != 2)
				continue;
			copyBytes(cdolOut, 0, record, dataIndex + 2, record[(dataIndex + 1)]);
			cdol1Length = record[(dataIndex + 1)];
			copyBytes(cdol1Data, 0, cdolOut, 0, cdol1Length);

			System.out.println("CDOL1_Datalen:" + cdol1Length);
			System.out.println("CDOL1_Data:"
					+ ByteUtil.bytearrayToHexStringWithSpace(cdol1Data,
							cdol1Length));

			// CDOL2 is taken only when its tag sits right after CDOL1's value, with its length at
			// the next byte; otherwise cdol2Length keeps its earlier value.
			if (256 + record[(dataIndex + 2 + cdol1Length)] == cdol2Tag) {
				cdol2Length = record[(dataIndex + 3 + cdol1Length)];
				copyBytes(cdol2Data, 0, record, dataIndex + 4 + cdol1Length, cdol2Length);
				System.out.println("CDOL2_Datalen:" + cdol2Length);
				System.out.println("CDOL2_Data:"
						+ ByteUtil.bytearrayToHexStringWithSpace(cdol2Data,
								cdol2Length));
			}
			return 0;
		}
		return 1;
	}

	/**
	 * Sends SELECT by name (00 A4 04 00 Lc name), follows a 0x61 reply with GET RESPONSE, and
	 * returns 0 with the full response length, status included, only when the reply ends 90 00.
	 */
	private static int selectFile(byte[] FileName, int length,
			byte[] RecvData, int[] RecvLen) {
		byte[] ApduBuf = new byte[128];
		int[] rxLength = new int[2];
		clearBuffer(ApduBuf);

		ApduBuf[0] = 0;
		ApduBuf[1] = -92;
		ApduBuf[2] = 4;
		ApduBuf[3] = 0;
		ApduBuf[4] = ((byte) length);

		copyBytes(ApduBuf, 5, FileName, 0, length);

		int ret = sendApdu(length + 5, ApduBuf, RecvData, rxLength);
		if (ret != 0) {
			return ret;
		}

		// Same 0x61 handling as generateAc; the command buffer is reused for GET RESPONSE.
		if ((RecvData[0] == 97) && (rxLength[0] == 2)) {
			ApduBuf[0] = 0;
			ApduBuf[1] = -64;
			ApduBuf[2] = 0;
			ApduBuf[3] = 0;
			ApduBuf[4] = RecvData[1];

			ret = sendApdu(5, ApduBuf, RecvData, rxLength);
			if (ret != 0) {
				return ret;
			}
		}

		if ((256 + RecvData[(rxLength[0] - 2)] == 144)
				&& (RecvData[(rxLength[0] - 1)] == 0)) {
			RecvLen[0] = rxLength[0];
			return 0;
		}
		return errorCode;
	}

	private static int powerOn(byte[] responseData, byte[] atrData) {
		return callback.Apdu_PowerOn(responseData, atrData);
	}

	/**
	 * Second half of a transaction: after runTransaction or readRecord on the same powered card,
	 * sends the host's issuerAuthTag data, a second GENERATE AC built from the saved first one,
	 * then the issuerScriptTag value as a raw command. Fills a 100-byte TLV block and powers the
	 * card off, but only on the success path.
	 */
	public static int executeIssuerScripts(byte[] hostIssuerScriptsData,
			byte[] outputScriptsData, int[] outputDatalength) {
		byte[] issuerScript = new byte[100];
		byte[] issuerAuthData = new byte[50];
		byte[] apduBuf = new byte[1024];
		byte[] responseBuf = new byte[1024];
		int[] arrLength = new int[2];
		byte issuerAuthLength = 0;
		byte scriptsLength = 0;

		// Scans only the first 30 bytes; each tag is taken when its length is 1..31.
		for (int count = 0; count < 30; count++) {
			if ((256 + hostIssuerScriptsData[count] == issuerScriptTag)
					&& (hostIssuerScriptsData[(count + 1)] > 0)
					&& ((hostIssuerScriptsData[(count + 1)] < 32))) {
				copyBytes(issuerScript, 0, hostIssuerScriptsData,
						count + 2, hostIssuerScriptsData[(count + 1)]);
				scriptsLength = hostIssuerScriptsData[(count + 1)];
				// Jumps past the script value so the issuerAuthTag test on this same pass looks
				// right after it; the loop's count++ still adds one.
				count += hostIssuerScriptsData[(count + 1)];
			}

			if ((256 + hostIssuerScriptsData[count] == issuerAuthTag)
					&& (hostIssuerScriptsData[(count + 1)] > 0)
					&& ((hostIssuerScriptsData[(count + 1)] < 32))) {
				copyBytes(issuerAuthData, 0, hostIssuerScriptsData, count + 2,
						hostIssuerScriptsData[(count + 1)]);
				issuerAuthLength = hostIssuerScriptsData[(count + 1)];
				break;
			}
		}

		// 00 82 00 00 Lc with the issuer authentication bytes; if none were found Lc is 0.
		apduBuf[0] = 0;
		apduBuf[1] = -126;
		apduBuf[2] = 0;
		apduBuf[3] = 0;
		apduBuf[4] = issuerAuthLength;

		copyBytes(apduBuf, 5, issuerAuthData, 0, issuerAuthLength);

		int ret = sendApdu(issuerAuthLength + 5, apduBuf, responseBuf,
				arrLength);
		if (ret != 0) {
			return ret;
		}

		// Here the status must be the first two bytes, so any reply with data before it fails.
		if ((256 + responseBuf[0] != 144) || (responseBuf[1] != 0)) {
			return errorCode;
		}
		int commandLength;
		// Lc values are fixed and match a first GENERATE AC body of 52 bytes; the three cases
		// differ in whether the last two issuer authentication bytes come before the saved body
		// and in how much of it is sent.
		if (cdol1Length == cdol2Length) {
			apduBuf[0] = -128;
			apduBuf[1] = -82;
			apduBuf[2] = 64;
			apduBuf[3] = 0;
			apduBuf[4] = 52;

			copyBytes(apduBuf, 5, acCommandData, 5, acCommandLength - 5);
			commandLength = acCommandLength;
		} else if (cdol1Length == cdol2Length - 2) {
			apduBuf[0] = -128;
			apduBuf[1] = -82;
			apduBuf[2] = 64;
			apduBuf[3] = 0;
			apduBuf[4] = 54;
			apduBuf[5] = issuerAuthData[(issuerAuthLength - 2)];
			apduBuf[6] = issuerAuthData[(issuerAuthLength - 1)];

			copyBytes(apduBuf, 7, acCommandData, 5, acCommandLength - 5);
			commandLength = acCommandLength + 2;
		} else if (cdol1Length == cdol2Length + 1) {
			apduBuf[0] = -128;
			apduBuf[1] = -82;
			apduBuf[2] = 64;
			apduBuf[3] = 0;
			apduBuf[4] = 34;
			apduBuf[5] = issuerAuthData[(issuerAuthLength - 2)];
			apduBuf[6] = issuerAuthData[(issuerAuthLength - 1)];

			copyBytes(apduBuf, 7, acCommandData, 5,
					acCommandLength - 5 - 19);
			commandLength = acCommandLength - 17;
		} else {
			System.out.println("CDOL1_Datalen = " + cdol1Length
					+ ", CDOL2_Datalen = " + cdol2Length);
			return errorCode;
		}

		ret = sendApdu(commandLength, apduBuf, responseBuf, arrLength);
		if (ret != 0) {
			return ret;
		}

		if ((256 + responseBuf[(arrLength[0] - 2)] != 144)
				|| (responseBuf[(arrLength[0] - 1)] != 0)) {
			return errorCode;
		}

		// Each field is tag bytes, one length byte and a value; most values are the statics
		// buildCardData saved, and the cryptogram parts come from this reply.
		outputScriptsData[0] = -97;
		outputScriptsData[1] = 51;
		outputScriptsData[2] = 3;

		copyBytes(outputScriptsData, 3, terminalCapabilities, 0, 3L);

		outputScriptsData[6] = -107;
		outputScriptsData[7] = 5;

		copyBytes(outputScriptsData, 8, tvr, 0, 5L);

		outputScriptsData[13] = -97;
		outputScriptsData[14] = 16;
		outputScriptsData[15] = 19;

		// Reply fields are read at fixed offsets (one byte at 2, eight at 5, nineteen at 13),
		// which assumes a template with a one-byte length and a 19-byte trailing part.
		copyBytes(outputScriptsData, 16, responseBuf, 13, 19L);

		outputScriptsData[35] = -97;
		outputScriptsData[36] = 38;
		outputScriptsData[37] = 8;

		copyBytes(outputScriptsData, 38, responseBuf, 5, 8L);

		outputScriptsData[46] = -97;
		outputScriptsData[47] = 54;
		outputScriptsData[48] = 2;

		copyBytes(outputScriptsData, 49, atc, 0, 2L);

		outputScriptsData[51] = -126;
		outputScriptsData[52] = 2;

		copyBytes(outputScriptsData, 53, aipValue, 0, 2L);

		outputScriptsData[55] = -97;
		outputScriptsData[56] = 26;
		outputScriptsData[57] = 2;

		copyBytes(outputScriptsData, 58, terminalCountryCode, 0, 2L);

		outputScriptsData[60] = -102;
		outputScriptsData[61] = 3;

		copyBytes(outputScriptsData, 62, transactionDate, 0, 3L);

		outputScriptsData[65] = -97;
		outputScriptsData[66] = 2;
		outputScriptsData[67] = 6;

		copyBytes(outputScriptsData, 68, amountAuthorized, 0, 6L);

		outputScriptsData[74] = 95;
		outputScriptsData[75] = 42;
		outputScriptsData[76] = 2;

		copyBytes(outputScriptsData, 77, transactionCurrencyCode, 0, 2L);

		outputScriptsData[79] = -97;
		outputScriptsData[80] = 3;
		outputScriptsData[81] = 6;

		copyBytes(outputScriptsData, 82, amountOther, 0, 6L);

		outputScriptsData[88] = -97;
		outputScriptsData[89] = 55;
		outputScriptsData[90] = 4;

		copyBytes(outputScriptsData, 91, unpredictableNumber, 0, 4L);

		outputScriptsData[95] = -97;
		outputScriptsData[96] = 39;
		outputScriptsData[97] = 1;

		copyBytes(outputScriptsData, 98, responseBuf, 2, 1L);

		// The last field ends at offset 98 + 1, so the block is always 100 bytes.
		outputDatalength[0] = 100;
		// The whole issuerScriptTag value is sent as one command, and success again needs 90 00 as
		// the first two reply bytes.
		if (scriptsLength > 0) {
			ret = sendApdu(scriptsLength, issuerScript, responseBuf,
					arrLength);
			if (ret != 0) {
				return ret;
			}

			if ((256 + responseBuf[0] != 144) || (responseBuf[1] != 0)) {
				return errorCode;
			}
		} else {
			System.out.println("Scriptlength = 0");
		}

		callback.Apdu_PowerOff();
		return 0;
	}

	/**
	 * Selects a fixed 14-byte directory name, reads its sfiTag value, reads record 1 of that file
	 * and returns the aidTag value found there for selectApplication.
	 */
	private static int selectPaymentDirectory(byte[] RecvData,
			int[] RecvDataLength) {
		byte[] paymentDirectory = new byte[14];
		byte[] responseBuf = new byte[200];
		byte[] buf200 = new byte[200];
		byte[] buf20 = new byte[20];
		int[] arrLength = new int[2];
		int[] outLength1 = new int[2];

		// Fixed file name; selectFile receives its length 14 as Lc.
		paymentDirectory[0] = 49;
		paymentDirectory[1] = 80;
		paymentDirectory[2] = 65;
		paymentDirectory[3] = 89;
		paymentDirectory[4] = 46;
		paymentDirectory[5] = 83;
		paymentDirectory[6] = 89;
		paymentDirectory[7] = 83;
		paymentDirectory[8] = 46;
		paymentDirectory[9] = 68;
		paymentDirectory[10] = 68;
		paymentDirectory[11] = 70;
		paymentDirectory[12] = 48;
		paymentDirectory[13] = 49;

		int ret = selectFile(paymentDirectory, 14, responseBuf, arrLength);
		if (ret != 0) {
			return ret;
		}

		ret = findTlvValue(responseBuf, arrLength[0], sfiTag, buf20, outLength1);

		if (ret != 0) {
			return ret;
		}
		// READ RECORD 00 B2 01 P2 with P2 = sfi × 8 + 4: 1 gives 12, 6 gives 52; any value outside
		// 1..6 falls back to 12.
		if (buf20[0] == 1) {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 12;
			buf200[4] = 0;

		} else if (buf20[0] == 2) {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 20;
			buf200[4] = 0;

		} else if (buf20[0] == 3) {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 28;
			buf200[4] = 0;

		} else if (buf20[0] == 4) {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 36;
			buf200[4] = 0;

		} else if (buf20[0] == 5) {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 44;
			buf200[4] = 0;

		} else if (buf20[0] == 6) {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 52;
			buf200[4] = 0;

		} else {
			buf200[0] = 0;
			buf200[1] = -78;
			buf200[2] = 1;
			buf200[3] = 12;
			buf200[4] = 0;
		}

		clearBuffer(responseBuf);

		ret = sendApdu(5, buf200, responseBuf, arrLength);
		if (ret != 0) {
			return ret;
		}

		if ((256 + responseBuf[(arrLength[0] - 2)] != 144)
				|| (responseBuf[(arrLength[0] - 1)] != 0)) {
			return errorCode;
		}

		// The returned bytes are the application name; selectApplication needs at least eight of
		// them since it changes the byte at index 7.
		ret = findTlvValue(responseBuf, arrLength[0], aidTag, RecvData,
				outLength1);
		if (ret != 0) {
			return ret;
		}
		RecvDataLength[0] = outLength1[0];
		return 0;
	}

	/**
	 * Runs the chain through record reading with a zero amount and returns only track 2; no
	 * GENERATE AC is sent and the card stays powered.
	 */
	public static int readTrack2(int[] track2Len, byte[] track2) {
		byte[] sendBuffer = new byte[1024];
		byte[] driveData = new byte[100];
		byte[] pdol1Data = new byte[100];
		byte[] saveRecord = new byte[30];
		int[] pdolLength = new int[2];
		int[] readRecordLength = new int[2];
		byte[] icCardATR = new byte[2];

		clearBuffer(amountAuthorizedBuffer);
		track2Length = 0;
		// Fixed transaction type for read-only flows, used where a DOL asks for it.
		transactionType = 96;
		int ret = powerOn(sendBuffer, icCardATR);
		if (ret != 0) {
			return ret;
		}

		ret = selectPaymentDirectory(driveData, readRecordLength);
		if (ret != 0) {
			return ret;
		}

		copyBytes(saveRecord, 0, driveData, 0, readRecordLength[0]);

		ret = selectApplication(driveData, readRecordLength[0], pdol1Data,
				pdolLength);
		if (ret != 0) {
			return ret;
		}

		clearBuffer(sendBuffer);
		ret = sendGetProcessingOptions(pdol1Data, pdolLength[0], sendBuffer,
				readRecordLength);
		if (ret != 0) {
			return ret;
		}

		ret = readApplicationData(sendBuffer, readRecordLength[0]);
		if (ret != 0) {
			return ret;
		}

		copyBytes(track2, 0, track2Data, 0, track2Length);
		track2Len[0] = track2Length;

		return 0;
	}

	/**
	 * Reads track 2 as PAN text, cardholder name, ID data and type, expiry and PAN sequence from
	 * records, then two GET DATA objects; every record-derived static is cleared first so values
	 * from an earlier card do not leak in.
	 */
	public static int readCardInfo(String[] track2,
			byte[] iCCardholderName, byte[] iCCardholderNameLength,
			byte[] iCCardIDType, byte[] iCCardID, byte[] iCQPBOCUpperLimit,
			byte[] iCCardClassType, byte[] iCCardExpiryDate,
			byte[] iCPANSequence) {
		byte[] sendBuffer = new byte[1024];
		byte[] driveData = new byte[100];
		byte[] pdol1Data = new byte[100];
		byte[] saveRecord = new byte[30];
		int[] pdolLength = new int[2];
		int[] readRecordLength = new int[2];
		byte[] icCardATR = new byte[2];
		clearBuffer(amountAuthorizedBuffer);
		track2Length = 0;
		clearBuffer(cardholderName);
		cardholderNameLength = 0;
		clearBuffer(cardholderNameExt);
		cardholderNameExtLength = 0;
		clearBuffer(idData);
		clearBuffer(idType);
		clearBuffer(applicationExpiryDate);
		clearBuffer(panSequence);
		transactionType = 96;
		int ret = powerOn(sendBuffer, icCardATR);
		if (ret != 0) {
			return ret;
		}

		ret = selectPaymentDirectory(driveData, readRecordLength);
		if (ret != 0) {
			return ret;
		}

		copyBytes(saveRecord, 0, driveData, 0, readRecordLength[0]);

		ret = selectApplication(driveData, readRecordLength[0], pdol1Data,
				pdolLength);
		if (ret != 0) {
			return ret;
		}

		clearBuffer(sendBuffer);
		ret = sendGetProcessingOptions(pdol1Data, pdolLength[0], sendBuffer,
				readRecordLength);
		if (ret != 0) {
			return ret;
		}

		ret = readApplicationData(sendBuffer, readRecordLength[0]);
		if (ret != 0) {
			return ret;
		}

		// Builds the PAN text from track 2 bytes until a separator: a byte whose low nibble has
		// the bits of 0x0D set contributes only its high nibble and ends the text, one whose high
		// nibble has the bits of 0xD0 set ends it directly; for 0x8D the digit 8 is appended and
		// the scan stops.
		int count = 0;
		String cardNumberString = "";
		while (count < track2Length) {
			if ((track2Data[count] & 0x0D) == 13) {
				cardNumberString = cardNumberString
						+ Integer.toHexString((track2Data[count] & 0xF0) / 16 & 0xFF)
								.toUpperCase();
				break;
			}

			if ((track2Data[count] & 0xD0) == 208) {
				break;
			}

			cardNumberString += ByteUtil.byteToHexString(track2Data[count]);

			count++;
		}

		track2[0] = cardNumberString;
		// The name from the first cardholder tag wins; the extended name is used only when it is
		// empty.
		if (cardholderNameLength > 0) {
			iCCardholderNameLength[0] = ((byte) cardholderNameLength);
			try {
				System.arraycopy(cardholderName, 0, iCCardholderName, 0,
						cardholderNameLength);
			} catch (Exception ignored) {
			}
		} else if (cardholderNameExtLength > 0) {
			iCCardholderNameLength[0] = ((byte) cardholderNameExtLength);
			try {
				System.arraycopy(cardholderNameExt, 0, iCCardholderName, 0,
						cardholderNameExtLength);
			} catch (Exception ignored) {
			}
		}

		iCCardIDType[0] = idType[0];
		try {
			// Always copies 40 bytes regardless of idLength; a destination shorter than 40 causes
			// the exception to be ignored and nothing copied.
			System.arraycopy(idData, 0, iCCardID, 0, 40);
		} catch (Exception ignored) {
		}
		try {
			System.arraycopy(applicationExpiryDate, 0, iCCardExpiryDate, 0, 3);
		} catch (Exception ignored) {
		}
		iCPANSequence[0] = panSequence[0];

		// The two tags are read into the caller's arrays directly; their lengths are overwritten
		// into readRecordLength and not returned.
		ret = getDataObject(40825, iCQPBOCUpperLimit, readRecordLength);
		if (ret != 0) {
			return ret;
		}

		ret = getDataObject(40823, iCCardClassType, readRecordLength);
		if (ret != 0) {
			return ret;
		}

		return 0;
	}

	private static void clearBuffer(byte[] buffer) {
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
	}

	/**
	 * Argument order is destination first, then source, unlike System.arraycopy; any exception is
	 * swallowed, so a range that does not fit or a negative length copies nothing and reports
	 * nothing.
	 */
	private static void copyBytes(byte[] destination, int destIndex,
			byte[] source, int sourceIndex, long length) {
		int bytesToCopy = (int) length;
		try {
			System.arraycopy(source, sourceIndex, destination, destIndex,
					bytesToCopy);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Packs the first GENERATE AC results, CDOL1 command data and fixed terminal values into one
	 * TLV block, then saves most of those values in statics for executeIssuerScripts. Field
	 * positions after the variable-length part shift by arqcDataLength.
	 */
	private static void buildCardData(byte[] gpoData, byte[] acData,
			byte[] finalData) {
		byte[] cryptogramData;
		byte[] cidData;
		byte[] issuerAppData;
		byte[] unpredictableNumberData;
		byte[] atchistory;
		byte[] tvrData;
		byte[] transactionDate2;
		byte[] transactionTypeData;
		byte[] amountAuthorizedData;
		byte[] transactionCurrencyCodeData;
		byte[] aipData;
		byte[] terminalCountryCodeData;
		byte[] amountOtherData;
		byte[] terminalCapabilitiesData;
		byte[] cvmResultsData;

		cryptogramData = new byte[8];
		// acData holds the template value: one byte at 0, two at 1, eight at 3, variable part from
		// 11.
		copyBytes(cryptogramData, 0, acData, 3, 8L);

		cidData = new byte[2];
		copyBytes(cidData, 0, acData, 0, 2L);

		issuerAppData = new byte[100];
		copyBytes(issuerAppData, 0, acData, 11, arqcDataLength);

		unpredictableNumberData = new byte[4];
		copyBytes(unpredictableNumberData, 0, unpredictableNumberSource, 0, 4L);

		atchistory = new byte[2];
		copyBytes(atchistory, 0, acData, 1, 2L);

		tvrData = new byte[5];
		// Offsets into gpoData follow the CDOL1 order noted in generateAc.
		copyBytes(tvrData, 0, gpoData, 14, 5L);

		transactionDate2 = new byte[3];
		copyBytes(transactionDate2, 0, dateBytes, 0, 3L);

		transactionTypeData = new byte[2];
		copyBytes(transactionTypeData, 0, gpoData, 24, 1L);

		amountAuthorizedData = new byte[6];
		copyBytes(amountAuthorizedData, 0, gpoData, 0, 6L);

		transactionCurrencyCodeData = new byte[2];
		copyBytes(transactionCurrencyCodeData, 0, gpoData, 12, 2L);

		aipData = new byte[2];
		copyBytes(aipData, 0, aip, 0, 2L);

		terminalCountryCodeData = new byte[8];
		copyBytes(terminalCountryCodeData, 0, gpoData, 19, 2L);

		amountOtherData = new byte[6];
		copyBytes(amountOtherData, 0, gpoData, 6, 6L);

		// Fixed three-byte values; the arrays are longer than the three bytes copied.
		terminalCapabilitiesData = new byte[6];
		terminalCapabilitiesData[0] = 96;
		terminalCapabilitiesData[1] = 64;
		terminalCapabilitiesData[2] = -24;

		cvmResultsData = new byte[6];
		cvmResultsData[0] = 63;
		cvmResultsData[1] = 0;
		cvmResultsData[2] = 0;

		// Header for each field is tag bytes then length; the first three fields occupy 0..17 plus
		// the variable part.
		finalData[0] = -97;
		finalData[1] = 38;
		finalData[2] = 8;
		copyBytes(finalData, 3, cryptogramData, 0, 8L);

		finalData[11] = -97;
		finalData[12] = 39;
		finalData[13] = 1;
		copyBytes(finalData, 14, cidData, 0, 1L);

		finalData[15] = -97;
		finalData[16] = 16;
		finalData[17] = ((byte) arqcDataLength);
		copyBytes(finalData, 18, issuerAppData, 0, arqcDataLength);

		// From here each offset adds arqcDataLength; with arqcDataLength 21 the next tag starts at
		// 39.
		finalData[(arqcDataLength + 18)] = -97;
		finalData[(arqcDataLength + 19)] = 55;
		finalData[(arqcDataLength + 20)] = 4;
		copyBytes(finalData, arqcDataLength + 21, unpredictableNumberData, 0,
				4L);

		finalData[(arqcDataLength + 25)] = -97;
		finalData[(arqcDataLength + 26)] = 54;
		finalData[(arqcDataLength + 27)] = 2;
		copyBytes(finalData, arqcDataLength + 28, atchistory, 0, 2L);

		finalData[(arqcDataLength + 30)] = -107;
		finalData[(arqcDataLength + 31)] = 5;
		copyBytes(finalData, arqcDataLength + 32, tvrData, 0, 5L);

		finalData[(arqcDataLength + 37)] = -102;
		finalData[(arqcDataLength + 38)] = 3;
		copyBytes(finalData, arqcDataLength + 39, transactionDate2, 0, 3L);

		finalData[(arqcDataLength + 42)] = -100;
		finalData[(arqcDataLength + 43)] = 1;
		copyBytes(finalData, arqcDataLength + 44, transactionTypeData, 0, 1L);

		finalData[(arqcDataLength + 45)] = -97;
		finalData[(arqcDataLength + 46)] = 2;
		finalData[(arqcDataLength + 47)] = 6;
		copyBytes(finalData, arqcDataLength + 48, amountAuthorizedData, 0, 6L);

		finalData[(arqcDataLength + 54)] = 95;
		finalData[(arqcDataLength + 55)] = 42;
		finalData[(arqcDataLength + 56)] = 2;
		copyBytes(finalData, arqcDataLength + 57, transactionCurrencyCodeData,
				0, 2L);

		finalData[(arqcDataLength + 59)] = -126;
		finalData[(arqcDataLength + 60)] = 2;
		copyBytes(finalData, arqcDataLength + 61, aipData, 0, 2L);

		finalData[(arqcDataLength + 63)] = -97;
		finalData[(arqcDataLength + 64)] = 26;
		finalData[(arqcDataLength + 65)] = 2;
		copyBytes(finalData, arqcDataLength + 66, terminalCountryCodeData, 0, 2L);

		finalData[(arqcDataLength + 68)] = -97;
		finalData[(arqcDataLength + 69)] = 3;
		finalData[(arqcDataLength + 70)] = 6;
		copyBytes(finalData, arqcDataLength + 71, amountOtherData, 0, 6L);

		finalData[(arqcDataLength + 77)] = -97;
		finalData[(arqcDataLength + 78)] = 51;
		finalData[(arqcDataLength + 79)] = 3;

		copyBytes(finalData, arqcDataLength + 80, terminalCapabilitiesData, 0, 3L);

		finalData[(arqcDataLength + 83)] = -97;
		finalData[(arqcDataLength + 84)] = 52;
		finalData[(arqcDataLength + 85)] = 3;
		copyBytes(finalData, arqcDataLength + 86, cvmResultsData, 0, 3L);

		// These copies are the only place the statics used by executeIssuerScripts are set.
		copyBytes(terminalCapabilities, 0, terminalCapabilitiesData, 0, 3L);
		copyBytes(tvr, 0, tvrData, 0, 5L);
		copyBytes(atc, 0, atchistory, 0, 2L);
		copyBytes(aipValue, 0, aipData, 0, 2L);
		copyBytes(terminalCountryCode, 0, terminalCountryCodeData, 0, 2L);
		copyBytes(transactionDate, 0, transactionDate2, 0, 3L);
		copyBytes(amountAuthorized, 0, amountAuthorizedData, 0, 6L);
		copyBytes(transactionCurrencyCode, 0, transactionCurrencyCodeData, 0,
				2L);
		copyBytes(amountOther, 0, amountOtherData, 0, 6L);
		copyBytes(unpredictableNumber, 0, unpredictableNumberData, 0, 4L);
	}

	/**
	 * GET DATA 80 CA with the tag's two bytes as P1 P2 and Le 0; on a 90 00 reply, copies the
	 * value after the 3-byte tag-and-length header and drops the 2 status bytes.
	 */
	private static int getDataObject(int tag, byte[] result, int[] length) {
		int ret = 0;
		byte[] sendBuffer = new byte[10];
		byte[] tmpBuf = new byte[30];
		int[] outLength = new int[2];
		byte[] tagArray = new byte[2];
		tagArray[0] = (byte) (tag / 256);
		tagArray[1] = (byte) (tag % 256);

		sendBuffer[0] = -128;
		sendBuffer[1] = -54;
		sendBuffer[2] = tagArray[0];
		sendBuffer[3] = tagArray[1];
		sendBuffer[4] = 0;

		ret = sendApdu(5, sendBuffer, tmpBuf, outLength);
		if (ret != 0) {
			return ret;
		}
		if ((256 + tmpBuf[(outLength[0] - 2)] != 144)
				|| (tmpBuf[(outLength[0] - 1)] != 0)) {
			return errorCode;
		}
		// A 7-byte reply (2 tag bytes, length, 2 value bytes, 90 00) yields 7 - 5 = 2 value bytes.
		copyBytes(result, 0, tmpBuf, 3, outLength[0] - 5);
		length[0] = (outLength[0] - 5);
		return 0;
	}

	/**
	 * Reads every record of one AFL entry and picks values out of those wrapped in template 112,
	 * storing them in statics. Returns 0, or the callback's code when a READ RECORD fails.
	 */
	private static int readAflEntry(byte[] aflEntry) {
		byte[] responseData = new byte[1024];
		byte[] tmpCdolData = new byte[300];
		int[] recordLength = new int[2];

		byte[] readRecordCommand = new byte[20];
		readRecordCommand[0] = 0;
		readRecordCommand[1] = -78;

		// set once an invalid track 2 has been seen; never reset
		int invalidTrack2 = 0;
		boolean foundCdol1 = false;

		// Entry layout is file byte, first record, last record; with 08 01 03 records 1 to 3 are
		// read, three commands.
		int firstRecord = aflEntry[1];
		int lastRecord = aflEntry[2];

		int recordCount = lastRecord - firstRecord + 1;
		for (int i = 0; i < recordCount; i++) {

			readRecordCommand[2] = ((byte) (firstRecord + i));
			// Adding 4 to the file byte gives P2 for READ RECORD by record number; 0x08 becomes
			// 0x0C.
			readRecordCommand[3] = ((byte) (aflEntry[0] + 4));
			readRecordCommand[4] = 0;
			recordLength[0] = 0;

			int ret = sendApdu(5, readRecordCommand, responseData, recordLength);
			if (ret != 0) {
				return ret;
			}

			try {
				// Pauses 50 ms after each record; an interrupt only prints its stack trace and the
				// loop goes on.
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only the first record holding a valid CDOL1 is parsed for it; later records are not
			// searched.
			if (!foundCdol1) {
				foundCdol1 = parseCdolData(responseData, recordLength[0],
						tmpCdolData) == 0;
			}

			// Records not starting with byte 112 are read but their contents ignored.
			if (responseData[0] != 112) {
				continue;
			}

			// Walks the template body one byte at a time up to its one-byte length and does not
			// skip a matched element, so every offset is tested as a possible tag; a length byte
			// of 128 or more is negative and the loop does not run.
			for (int bufferIndex = 0; bufferIndex < responseData[1]; bufferIndex++) {
				// Track 2 entry is tag byte 87 with length 14..36, taken only if its value fits
				// inside the template's stated length.
				if ((responseData[(2 + bufferIndex)] == 87)
						&& (responseData[(2 + bufferIndex + 1)] >= 14) &&
						(responseData[(2 + bufferIndex + 1)] < 37)) {
					if (responseData[1] - bufferIndex >= responseData[(2 + bufferIndex + 1)]) {
						
						// First value byte must pass one of these five nibble-mask tests,
						// otherwise the entry is only logged.
						if (((responseData[(4 + bufferIndex)] & 0x30) == 48)
								|| ((responseData[(4 + bufferIndex)] & 0x40) == 64)
								|| ((responseData[(4 + bufferIndex)] & 0x50) == 80)
								|| ((responseData[(4 + bufferIndex)] & 0x60) == 96)
								|| ((responseData[(4 + bufferIndex)] & 0x90) == 144)) {
							
							// Each of the first six value bytes must have both nibbles 0..9; high
							// nibble above 9 shows as a masked value above 144.
							for (int track2Index = 0; track2Index < 6; track2Index++) {
								if (((responseData[(4 + bufferIndex + track2Index)] & 0xF0) > 144)
										|| ((responseData[(4 + bufferIndex + track2Index)] & 0xF) > 9)) {
									invalidTrack2 = 1;
									System.out.println("continue22:"
											+ ByteUtil.byteToHexString(responseData[(track2Index + (4 + bufferIndex))]));
									break;
								}
							}

							if (invalidTrack2 == 0) {
								copyBytes(track2Data, 0, responseData,
										4 + bufferIndex, responseData[(3 + bufferIndex)]);
								track2Length = responseData[(3 + bufferIndex)];
								System.out.println("Track_2length = " + track2Length);
							}
						} else {
							System.out
									.println("continue11:"
											+ ByteUtil.byteToHexString(responseData[(4 + bufferIndex)]));
						}
					} else {
						continue;
					}
				} else if ((responseData[(2 + bufferIndex)] == 95) &&
						(responseData[(2 + bufferIndex + 1)] == 52) &&
						(responseData[(2 + bufferIndex + 1 + 1)] == 1)) {
					
					// Taken when the byte after 95, 52 equals 1; that byte is the length copied.
					copyBytes(panSequence, 0, responseData,5 + bufferIndex, responseData[(4 + bufferIndex)]);
					
				} else if ((responseData[(2 + bufferIndex)] == 95) &&
						(responseData[(2 + bufferIndex + 1)] == 36) &&
						(responseData[(4 + bufferIndex)] == 3)) {
					
					copyBytes(applicationExpiryDate, 0, responseData,
							5 + bufferIndex, responseData[(4 + bufferIndex)]);
					
				} else if ((256 + responseData[(2 + bufferIndex)] == 159)
						&& (responseData[(2 + bufferIndex + 1)] == 97)
						&& (responseData[(4 + bufferIndex)] <= 40)) {
						
					// ID data is stored only when its length is at most 40 and its first value
					// byte is one of 49..57.
					if ((responseData[(5 + bufferIndex)] == 49)
							|| (responseData[(5 + bufferIndex)] == 50)
							|| (responseData[(5 + bufferIndex)] == 51)
							|| (responseData[(5 + bufferIndex)] == 52)
							|| (responseData[(5 + bufferIndex)] == 53)
							|| (responseData[(5 + bufferIndex)] == 54)
							|| (responseData[(5 + bufferIndex)] == 55)
							|| (responseData[(5 + bufferIndex)] == 56)
							|| (responseData[(5 + bufferIndex)] == 57)) {
						
						copyBytes(idData, 0, responseData,5 + bufferIndex, responseData[(4 + bufferIndex)]);
						
						idLength = responseData[(4 + bufferIndex)];
						
						Log.e(logTag, "IDlength:" + idLength);
					}
				} else if ((256 + responseData[(2 + bufferIndex)] == 159)
						&& (responseData[(2 + bufferIndex + 1)] == 98)
						&& (responseData[(4 + bufferIndex)] == 1)) {
						
					// Type is a single byte accepted only in 0..5.
					if ((responseData[(5 + bufferIndex)] == 0)
							|| (responseData[(5 + bufferIndex)] == 1)
							|| (responseData[(5 + bufferIndex)] == 2)
							|| (responseData[(5 + bufferIndex)] == 3)
							|| (responseData[(5 + bufferIndex)] == 4)
							|| (responseData[(5 + bufferIndex)] == 5)) {
						
						idType[0] = responseData[(5 + bufferIndex)];
						
						Log.e(logTag, "ID Type:" + responseData[(5 + bufferIndex)]);
					}
				} else if ((responseData[(2 + bufferIndex)] == 95) &&
						(responseData[(2 + bufferIndex + 1)] == 32) &&
						(responseData[(4 + bufferIndex)] <= 26)) {
					
					// Names up to 26 bytes; a later match overwrites an earlier one along with its
					// length.
					copyBytes(cardholderName, 0, responseData,5 + bufferIndex, responseData[(4 + bufferIndex)]);
					
					cardholderNameLength = responseData[(4 + bufferIndex)];
					Log.e(logTag, "5F Name length:" + cardholderNameLength);
					
				} else {
					// Any byte pair not matching this last pattern falls through to the next
					// offset.
					if ((256 + responseData[(2 + bufferIndex)] != 159) ||
							(responseData[(2 + bufferIndex + 1)] != 11) ||
							(responseData[(4 + bufferIndex)] > 26)) {
						continue;
					}
					
					copyBytes(cardholderNameExt, 0, responseData,5 + bufferIndex, responseData[(4 + bufferIndex)]);
					
					cardholderNameExtLength = responseData[(4 + bufferIndex)];
					
					Log.e(logTag, "9F Name length:" + cardholderNameExtLength);
				}
			}
		}
		return 0;
	}

	// Fills in the terminal values requested by each tag of a data object list,
	// zeros of the requested length for a tag not known here
	private static void buildTlvData(byte[] dol, int dolLength, byte[] outData,
			int[] outLength) {
		// Write position in outData; the result length is this index at the end.
		int i = 0;

		Time time = new Time();
		System.out.println("Enter GetTLVData:");
		for (int offSet = 0; offSet < dolLength; offSet++) {
			// A first tag byte with its low five bits all set marks a two-byte tag, so the length
			// is the third byte and the loop skips two extra bytes.
			if ((dol[offSet] & 0x1F) == 31) {

				// Copies as many amount bytes as the DOL requests; the buffer holds 20.
				if ((256 + dol[offSet] == 159) && (dol[(1 + offSet)] == 2)) {
					for (int count = 0; count < dol[(offSet + 2)]; count++) {
						outData[i] = amountAuthorizedBuffer[count];
						i++;
					}
				} else if ((256 + dol[offSet] == 159) && (dol[(1 + offSet)] == 3)) {
					for (int count = 0; count < dol[(offSet + 2)]; count++) {
						outData[i] = (byte) 0;
						i++;
					}
				} else if ((dol[offSet] == 95) && (dol[(1 + offSet)] == 42)) {
					// This entry and several below write fixed bytes without reading the DOL
					// length byte.
					outData[i] = (byte) 1;
					i++;
					outData[i] = (byte) 86;
					i++;
				} else if ((256 + dol[offSet] == 159) && (dol[(1 + offSet)] == 26)) {
					outData[i] = (byte) 1;
					i++;
					outData[i] = (byte) 86;
					i++;
				} else if ((256 + dol[offSet] == 159)
						&& (dol[(1 + offSet)] == 55)) {
					for (int count = 0; count < dol[(offSet + 2)]; count++) {
						outData[i] = unpredictableNumberSource[count];
						i++;
					}
				} else if ((256 + dol[offSet] == 159)
						&& (dol[(1 + offSet)] == 33)) {
					// transaction time as BCD hhmmss
					time.setToNow();
					int hour = time.hour;
					// BCD packing: 14 becomes 4 + (1 << 4) = 0x14.
					outData[i] = ((byte) (hour % 10 + (hour / 10 << 4)));
					i++;

					int minute = time.minute;
					outData[i] = ((byte) (minute % 10 + (minute / 10 << 4)));
					i++;

					int second = time.second;
					outData[i] = ((byte) (second % 10 + (second / 10 << 4)));
					i++;
				} else if ((256 + dol[offSet] == 159)
						&& (dol[(1 + offSet)] == 78)) {
					for (int count = 0; count < dol[(offSet + 2)]; count++) {
						outData[i] = (byte) 0;
						i++;
					}
				} else if ((256 + dol[offSet] == 159)
						&& (dol[(1 + offSet)] == 51)) {
					outData[i] = (byte) 32;
					i++;
					outData[i] = (byte) -95;
					i++;
					outData[i] = (byte) 0;
					i++;
				} else if ((256 + dol[offSet] == 159)
						&& (dol[(1 + offSet)] == 122)) {
					outData[i] = (byte) 0;
					i++;
				} else if ((256 + dol[offSet] == 159)
						&& (dol[(1 + offSet)] == 102)) {
					// First byte is 84, then zeros for the rest of the requested length.
					outData[i] = (byte) 84;
					i++;
					for (int count = 0; count < dol[(offSet + 2)] - 1; count++) {
						outData[i] = (byte) 0;
						i++;
					}
				} else if ((256 + dol[offSet] == 223)
						&& (dol[(1 + offSet)] == 105)) {
					outData[i] = (byte) 0;
					i++;
				} else if ((256 + dol[offSet] == 223)
						&& (dol[(1 + offSet)] == 96)) {
					outData[i] = (byte) 0;
					i++;
				} else {
					for (int count = 0; count < dol[(offSet + 2)]; count++) {
						outData[i] = (byte) 0;
						i++;
					}
				}

				// skip the second tag byte and the length byte
				offSet = offSet + 2;

			} else {
				// One-byte tags keep their length in the next byte, so only one extra byte is
				// skipped.
				if (256 + dol[offSet] == 149) {
					for (int count = 0; count < 5; count++) {
						outData[i] = tvrDefault[count];
						i++;
					}
				} else if (256 + dol[offSet] == 154) {
					// transaction date as BCD yymmdd
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String dateString = formatter.format(Long.valueOf(System
							.currentTimeMillis()));
					String[] arrDateTime = dateString.split("-");
					System.out.println("Current Date: " + dateString);

					// Two-digit year; a year 20yy gives yy, then BCD as for the time.
					int year = Integer.parseInt(arrDateTime[0]) - 2000;
					System.out.println("Current Year: " + arrDateTime[0]);
					outData[i] = ((byte) (year % 10 + (year / 10 << 4)));
					i++;

					int month = Integer.parseInt(arrDateTime[1]);
					System.out.println("Current Month: " + arrDateTime[1]);
					outData[i] = ((byte) (month % 10 + (month / 10 << 4)));
					i++;

					int day = Integer.parseInt(arrDateTime[2]);
					System.out.println("Current Date: " + arrDateTime[2]);
					outData[i] = ((byte) (day % 10 + (day / 10 << 4)));
					i++;

					// Copies the three date bytes just written so buildCardData uses this date.
					copyBytes(dateBytes, 0, outData, i - 3, 3L);
				} else if (256 + dol[offSet] == 156) {
					outData[i] = transactionType;
					i++;
				} else if (256 + dol[offSet] == 138) {
					outData[i] = ((byte) 48);
					i++;
					outData[i] = ((byte) 48);
					i++;
				} else {
					// Unknown one-byte tags get zeros of the requested length; for DOL 9F 02 06 95
					// 05 the output is six amount bytes and five tvrDefault bytes, length 11.
					for (int count = 0; count < dol[(offSet + 1)]; count++) {
						outData[i] = (byte) 0;
						i++;
					}
				}

				// skip the length byte
				offSet++;
			}
		}

		outLength[0] = i;
		System.out.println("Data:" + ByteUtil.bytearrayToHexStringWithSpace(outData, i));
		System.out.println("Leave GetTLVData:");
	}

	/**
	 * Tries SELECT with the given name up to four times, adding one to the byte at index 7 after
	 * each failure, then returns the pdolTag value. The bump changes the caller's array, and a
	 * selected application without pdolTag yields -1.
	 */
	private static int selectApplication(byte[] aid, int aidLength, byte[] pdolOut,
			int[] pnDataLen1) {
		byte[] RecvData = new byte[200];
		int[] RecvDataLength = new int[2];
		int offset = 0;

		int res = 0;
		while (offset < 4) {
			res = selectFile(aid, aidLength, RecvData, RecvDataLength);
			if (res == 0)
				break;
			aid[7] = ((byte) (aid[7] + 1));

			offset++;
		}
		// The select response is searched only when some attempt succeeded; otherwise the last
		// failure code is returned.
		if (res == 0)
			return findTlvValue(RecvData, RecvDataLength[0], pdolTag, pdolOut,
					pnDataLen1);
		return res;
	}

	/**
	 * Sends GPO with the PDOL expanded under byte 0x83, follows a 0x61 reply with GET RESPONSE,
	 * and on 90 00 returns the responseTemplateTag value minus its first two bytes, which the read
	 * steps take as the AFL.
	 */
	private static int sendGetProcessingOptions(byte[] pdol, int pdolLength,
			byte[] pnDataOut, int[] pnDataLen) {
		byte[] RecvData = new byte[200];
		byte[] ApduBuf = new byte[200];
		byte[] SendData = new byte[200];
		byte[] DriveData = new byte[100];

		int[] DriverDatalength = new int[2];
		int[] DriverLength = new int[2];

		ApduBuf[0] = -128;
		ApduBuf[1] = -88;
		ApduBuf[2] = 0;
		ApduBuf[3] = 0;

		buildTlvData(pdol, pdolLength, DriveData, DriverLength);

		// Lc covers the 0x83 byte and its length byte: 10 data bytes give Lc 12 and an 18-byte
		// command including the trailing Le.
		ApduBuf[4] = ((byte) (DriverLength[0] + 2));
		ApduBuf[5] = -125;
		ApduBuf[6] = ((byte) DriverLength[0]);
		copyBytes(ApduBuf, 7, DriveData, 0, DriverLength[0]);

		ApduBuf[(DriverLength[0] + 7)] = 0;

		int ret = sendApdu(DriverLength[0] + 8, ApduBuf, RecvData,
				DriverDatalength);
		if (ret != 0) {
			return ret;
		}
		if ((DriverDatalength[0] == 2) && (RecvData[0] == 97)) {
			SendData[0] = 0;
			SendData[1] = -64;
			SendData[2] = 0;
			SendData[3] = 0;
			SendData[4] = RecvData[1];

			ret = sendApdu(5, SendData, RecvData, DriverDatalength);
			if (ret != 0) {
				return ret;
			}
		}

		if ((256 + RecvData[(DriverDatalength[0] - 2)] == 144)
				&& (RecvData[(DriverDatalength[0] - 1)] == 0)) {
			// Bytes 2..3 of the reply are taken as the first two template value bytes, which
			// assumes a one-byte template length.
			copyBytes(aip, 0, RecvData, 2, 2L);

			clearBuffer(DriveData);
			ret = findTlvValue(RecvData, DriverDatalength[0],
					responseTemplateTag, DriveData, DriverLength);
			if (ret == 0) {
				// The template's first two bytes go to gpoHeader and the rest, length minus 2, to
				// the caller; a 14-byte value yields 12 AFL bytes, three entries.
				copyBytes(gpoHeader, 0, DriveData, 0, 2L);

				copyBytes(pnDataOut, 0, DriveData, 2, DriverLength[0] - 2);
				pnDataLen[0] = (DriverLength[0] - 2);
				return 0;
			}
			return ret;
		}

		return errorCode;
	}
}
