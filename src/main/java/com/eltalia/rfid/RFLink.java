/*
 * Enumerates link profiles, each with an integer code, and carries them across IPC as that code.
 * CREATOR rebuilds the constant through valueOf(int), so the codes 0 to 21 and 99, not the
 * ordinals, are what sender and receiver share.
 */
package com.eltalia.rfid;

import android.os.Parcel;
import android.os.Parcelable;

public enum RFLink implements Parcelable{
	DSB_ASK_FM0_40KHz(0),PR_ASK_Miller4_250KHz(1),PR_ASK_Miller4_300KHz(2),DSB_ASK_FM0_400KHz(3),PR_ASK_Miller2_250KHz(4),
	PR_ASK_FM0_250KHz(5),
	Mi8_160KHz_013(6),
	Mi4_250KHz_007(7),
	Mi4_320KHz_005(8),
	FM0_426KHz_202(9),
	Mi4_320KHz_241(10),
	Mi2_320KHz_223(11),
	Mi4_640KHz_345(12),
	FM0_640KHz_103(13),
	Mi2_640KHz_120(14),
	Mi4_640KHz_344(15),
	Mi2_320KHz_223B(16),
	Mi2_320KHz_222(17),
	Mi4_250KHz_244(18),
	Mi8_160KHz_285(19),
	FM0_640KHz_302(20),
	Mi2_640KHz_323(21),
	Err(99);
	
	private final int value;
	
	private RFLink(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Code 3 has no case of its own. It falls to the default together with every unlisted code,
	 * such as 22 or -1, and the default returns DSB_ASK_FM0_400KHz, whose code is 3. So 3 decodes
	 * correctly, an unknown code yields that profile as well, and only 99 yields Err.
	 */
	public static RFLink valueOf(int value){
		switch(value){
		case 0:
			return RFLink.DSB_ASK_FM0_40KHz;
		case 1:
			return RFLink.PR_ASK_Miller4_250KHz;
		case 2:
			return RFLink.PR_ASK_Miller4_300KHz;			
		case 4:
			return RFLink.PR_ASK_Miller2_250KHz;
		case 5:
			return RFLink.PR_ASK_FM0_250KHz;
			
		case 6:
			return RFLink.Mi8_160KHz_013;
		case 7:
			return RFLink.Mi4_250KHz_007;
		case 8:
			return RFLink.Mi4_320KHz_005;
		case 9:
			return RFLink.FM0_426KHz_202;
		case 10:
			return RFLink.Mi4_320KHz_241;
		case 11:
			return RFLink.Mi2_320KHz_223;
		case 12:
			return RFLink.Mi4_640KHz_345;
		case 13:
			return RFLink.FM0_640KHz_103;
		case 14:
			return RFLink.Mi2_640KHz_120;
		case 15:
			return RFLink.Mi4_640KHz_344;
		case 16:
			return RFLink.Mi2_320KHz_223B;
		case 17:
			return RFLink.Mi2_320KHz_222;
		case 18:
			return RFLink.Mi4_250KHz_244;
		case 19:
			return RFLink.Mi8_160KHz_285;
		case 20:
			return RFLink.FM0_640KHz_302;
		case 21:
			return RFLink.Mi2_640KHz_323;
		
		case 99:
			return RFLink.Err;
		default:
			return RFLink.DSB_ASK_FM0_400KHz;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the code is written, so a constant added to the enum also needs a case in valueOf;
		// without one it decodes as DSB_ASK_FM0_400KHz.
		dest.writeInt(value);
	}
	
	public static final Creator<RFLink> CREATOR = new Creator<RFLink>() {

		@Override
		public RFLink createFromParcel(Parcel in) {
				return RFLink.valueOf(in.readInt());
		}

		@Override
		public RFLink[] newArray(int size) {
			return new RFLink[size];
		}
		
	};
}
