/*
 * Holds three byte arrays with separate lengths, one pair per track.
 */
package com.example.k750_demo;

public class TrackData {
	public  byte []_track1Data;
	public  int  _track1len;
	public  byte []_track2Data;
	public  int  _track2len;
	public  byte []_track3Data;
	public  int   _track3len;
}
