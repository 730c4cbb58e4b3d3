package net.seldeto.widget.clock.r;

/**
 * このクラスはaapt にて自動的に生成されるクラスです。 このクラスは変更してはいけません。
 * 
 */
public final class R {
	/**
	 * 文字列ID
	 */
	public static final class string {
		public static final int app_name = 0x7f060000;
		public static final int manuUrl = 0x7f060001;
		public static final int discTxt = 0x7f060002;
		public static final int linkUrl = 0x7f060003;
		public static final int linkBtn = 0x7f060004;
	}

	public static final class attr {
		public static final int backgroundColor = 0x7f010000;
		public static final int primaryTextColor = 0x7f010001;
		public static final int secondaryTextColor = 0x7f010002;
		public static final int keywords = 0x7f010003;
		public static final int refreshInterval = 0x7f010004;
	}

	/**
	 * レイアウトID
	 */
	public static final class layout {
		public static final int widgetlayout = 0x7f030005;
		public static final int firstlayout = 0x7f030000;
		public static final int timerlayout = 0x7f030003;
		public static final int timerchecklayout = 0x7f030002;
		public static final int timeuplayout = 0x7f030004;
		public static final int selectimage = 0x7f030001;
	}

	public static final class styleable {
		/**
		 * 属性ID
		 */
		public static final int[] com_admob_android_ads_AdView = { 0x7f010000,
				0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int com_admob_android_ads_AdView_backgroundColor = 0;
		public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
		public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
		public static final int com_admob_android_ads_AdView_keywords = 3;
		public static final int com_admob_android_ads_AdView_refreshInterval = 4;
	}

	public static final class xml {
		public static final int widget = 0x7f040000;
	}

	/**
	 * 画像リソースID
	 */
	public static final class drawable {
		public static final int icon = 0x7f020005;
		public static final int d01 = 0x7f020003;
		public static final int d02 = 0x7f020004;
		public static final int clockbase = 0x7f020002;
		public static final int backpatarnblue = 0x7f020000;
		public static final int mdfuki = 0x7f020006;
		public static final int bgpattern = 0x7f020001;
	}

	/**
	 * ウィジェットコントロール id
	 */
	public static final class id {
		public static final int instaleText = 0x7f070001;
		public static final int instaleTitleText = 0x7f070000;
		public static final int firstCloseBtn = 0x7f070002;
		public static final int openGalleryBtn = 0x7f070003;
		public static final int selectImage1 = 0x7f070004;
		public static final int openGalleryBtn2 = 0x7f070005;
		public static final int selectImage2 = 0x7f070006;
		public static final int setImageBtn = 0x7f070007;
		public static final int cancelBtn = 0x7f070008;
		public static final int datePicker = 0x7f070009;
		public static final int timePicker = 0x7f07000a;
		public static final int repeatCheck = 0x7f07000b;
		public static final int timercheckSetBtn = 0x7f07000c;
		public static final int timercheckCloseBtn = 0x7f07000d;
		public static final int titleText = 0x7f07000e;
		public static final int manualBtn = 0x7f07000f;
		public static final int timersetBtn = 0x7f070010;
		public static final int timercancelBtn = 0x7f070011;
		public static final int timerTxt = 0x7f070012;
		public static final int resetImgBtn = 0x7f070014;
		public static final int selectImgBtn = 0x7f070013;
		public static final int discText = 0x7f070015;
		public static final int closeBtn = 0x7f070017;
		public static final int linkBtn = 0x7f070016;
		public static final int timeText = 0x7f070019;
		public static final int timeupCloseBtn = 0x7f07001a;
		public static final int timeupTitleText = 0x7f070018;
		public static final int charImg = 0x7f07001b;
		public static final int fukiImg = 0x7f07001c;
		public static final int clockStr = 0x7f07001d;
		public static final int timerStr = 0x7f07001e;
	}

	/**
	 * raw
	 */
	public static final class raw {
		public static final int h00 = 0x7f050003;
		public static final int h01 = 0x7f050004;
		public static final int h02 = 0x7f050005;
		public static final int h03 = 0x7f050006;
		public static final int h04 = 0x7f050007;
		public static final int h05 = 0x7f050008;
		public static final int h06 = 0x7f050009;
		public static final int h07 = 0x7f05000a;
		public static final int h08 = 0x7f05000b;
		public static final int h09 = 0x7f05000c;
		public static final int h10 = 0x7f05000d;
		public static final int h11 = 0x7f05000e;
		public static final int h12 = 0x7f05000f;
		public static final int h13 = 0x7f050010;
		public static final int h14 = 0x7f050011;
		public static final int h15 = 0x7f050012;
		public static final int h16 = 0x7f050013;
		public static final int h17 = 0x7f050014;
		public static final int h18 = 0x7f050015;
		public static final int h19 = 0x7f050016;
		public static final int h20 = 0x7f050017;
		public static final int h21 = 0x7f050018;
		public static final int h22 = 0x7f050019;
		public static final int h23 = 0x7f05001a;
		public static final int m1 = 0x7f05001d;
		public static final int m2 = 0x7f050020;
		public static final int m3 = 0x7f050023;
		public static final int m4 = 0x7f050026;
		public static final int m5 = 0x7f050029;
		public static final int m6 = 0x7f05002c;
		public static final int m7 = 0x7f05002d;
		public static final int m8 = 0x7f05002e;
		public static final int m9 = 0x7f05002f;
		public static final int m10 = 0x7f05001e;
		public static final int m20 = 0x7f050021;
		public static final int m30 = 0x7f050024;
		public static final int m40 = 0x7f050027;
		public static final int m50 = 0x7f05002a;
		public static final int m100 = 0x7f05001f;
		public static final int m200 = 0x7f050022;
		public static final int m300 = 0x7f050025;
		public static final int m400 = 0x7f050028;
		public static final int m500 = 0x7f05002b;
		public static final int just_now = 0x7f05001b;
		public static final int about = 0x7f050000;
		public static final int brother = 0x7f050001;
		public static final int dayo = 0x7f050002;
		public static final int m000 = 0x7f05001c;
	}
}
