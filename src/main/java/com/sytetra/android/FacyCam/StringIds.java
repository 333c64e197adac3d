package com.sytetra.android.FacyCam;

/**
 * String identifiers in groups named by letter with an optional digit suffix. The suffix does not
 * form a sequence: entries sharing a letter hold unrelated values far apart.
 */
public abstract class StringIds
{
	/**
	 * Within each suffix group the values rise with the letter, but with gaps, so code must use
	 * each field and never index from the first value.
	 */
	public static int stringUpperA = 2131296360;
	public static int stringUpperA0 = 2131296461;
	public static int stringUpperA1 = 2131296617;
	public static int stringUpperB = 2131296361;
	public static int stringUpperB0 = 2131296462;
	public static int stringUpperB1 = 2131296618;
	public static int stringUpperC = 2131296362;
	public static int stringUpperC0 = 2131296463;
	public static int stringUpperC1 = 2131296619;
	public static int stringUpperD = 2131296363;
	public static int stringUpperD0 = 2131296464;
	public static int stringUpperD1 = 2131296621;
	public static int stringUpperE = 2131296365;
	public static int stringUpperE0 = 2131296466;
	public static int stringUpperE1 = 2131296622;
	public static int stringUpperF = 2131296366;
	public static int stringUpperF0 = 2131296467;
	public static int stringUpperF1 = 2131296623;
	public static int stringUpperG = 2131296367;
	public static int stringUpperG0 = 2131296472;
	public static int stringUpperG1 = 2131296624;
	public static int stringUpperH = 2131296368;
	public static int stringUpperH0 = 2131296475;
	public static int stringUpperH1 = 2131296625;
	public static int stringUpperI = 2131296369;
	public static int stringUpperI0 = 2131296476;
	public static int stringUpperI1 = 2131296626;
	public static int stringUpperJ = 2131296370;
	public static int stringUpperJ0 = 2131296491;
	public static int stringUpperJ1 = 2131296628;
	public static int stringUpperK = 2131296371;
	public static int stringUpperK0 = 2131296492;
	public static int stringUpperK1 = 2131296631;
	public static int stringUpperL = 2131296372;
	public static int stringUpperL0 = 2131296493;
	public static int stringUpperL1 = 2131296632;
	public static int stringUpperM = 2131296373;
	public static int stringUpperM0 = 2131296501;
	public static int stringUpperM1 = 2131296633;
	public static int stringUpperN = 2131296374;
	public static int stringUpperN0 = 2131296502;
	public static int stringUpperN1 = 2131296634;
	public static int stringUpperO = 2131296376;
	public static int stringUpperO0 = 2131296503;
	public static int stringUpperO1 = 2131296635;
	public static int stringUpperP = 2131296377;
	public static int stringUpperP0 = 2131296554;
	public static int stringUpperP1 = 2131296636;
	public static int stringUpperQ = 2131296378;
	public static int stringUpperQ0 = 2131296556;
	public static int stringUpperQ1 = 2131296637;
	public static int stringUpperR = 2131296379;
	public static int stringUpperR0 = 2131296563;
	public static int stringUpperR1 = 2131296638;
	public static int stringUpperS = 2131296380;
	public static int stringUpperS0 = 2131296565;
	public static int stringUpperS1 = 2131296639;
	public static int stringUpperT = 2131296381;
	public static int stringUpperT0 = 2131296566;
	public static int stringUpperT1 = 2131296640;
	public static int stringUpperU = 2131296382;
	public static int stringUpperU0 = 2131296567;
	public static int stringUpperU1 = 2131296641;
	public static int stringUpperV = 2131296383;
	public static int stringUpperV0 = 2131296568;
	public static int stringUpperV1 = 2131296643;
	public static int stringUpperW = 2131296384;
	public static int stringUpperW0 = 2131296571;
	public static int stringUpperW1 = 2131296644;
	public static int stringUpperX = 2131296385;
	public static int stringUpperX0 = 2131296572;
	public static int stringUpperX1 = 2131296646;
	public static int stringUpperY = 2131296386;
	public static int stringUpperY0 = 2131296573;
	public static int stringUpperY1 = 2131296647;
	public static int stringUpperZ = 2131296387;
	public static int stringUpperZ0 = 2131296574;
	public static int stringUpperZ1 = 2131296648;
	/**
	 * The lower-letter groups hold values below the upper ones, and the bare lower letters have
	 * gaps too, as between lowerI and lowerJ.
	 */
	public static int stringLowerA = 2131296314;
	public static int stringLowerA0 = 2131296388;
	public static int stringLowerA1 = 2131296576;
	public static int stringLowerA2 = 2131296649;
	public static int stringLowerB = 2131296315;
	public static int stringLowerB0 = 2131296389;
	public static int stringLowerB1 = 2131296578;
	public static int stringLowerB2 = 2131296650;
	public static int stringLowerC = 2131296316;
	public static int stringLowerC0 = 2131296390;
	public static int stringLowerC1 = 2131296579;
	public static int stringLowerC2 = 2131296651;
	public static int stringLowerD = 2131296317;
	public static int stringLowerD0 = 2131296391;
	public static int stringLowerD1 = 2131296580;
	public static int stringLowerD2 = 2131296652;
	public static int stringLowerE = 2131296318;
	public static int stringLowerE0 = 2131296394;
	public static int stringLowerE1 = 2131296581;
	public static int stringLowerE2 = 2131296653;
	public static int stringLowerF = 2131296319;
	public static int stringLowerF0 = 2131296413;
	public static int stringLowerF1 = 2131296585;
	public static int stringLowerF2 = 2131296654;
	public static int stringLowerG = 2131296320;
	public static int stringLowerG0 = 2131296418;
	public static int stringLowerG1 = 2131296591;
	public static int stringLowerG2 = 2131296655;
	public static int stringLowerH = 2131296321;
	public static int stringLowerH0 = 2131296425;
	public static int stringLowerH1 = 2131296592;
	public static int stringLowerH2 = 2131296656;
	public static int stringLowerI = 2131296322;
	public static int stringLowerI0 = 2131296434;
	public static int stringLowerI1 = 2131296593;
	public static int stringLowerI2 = 2131296658;
	public static int stringLowerJ = 2131296326;
	public static int stringLowerJ0 = 2131296435;
	public static int stringLowerJ1 = 2131296594;
	public static int stringLowerJ2 = 2131296659;
	public static int stringLowerK = 2131296327;
	public static int stringLowerK0 = 2131296443;
	public static int stringLowerK1 = 2131296596;
	public static int stringLowerK2 = 2131296660;
	public static int stringLowerL = 2131296330;
	public static int stringLowerL0 = 2131296444;
	public static int stringLowerL1 = 2131296597;
	public static int stringLowerL2 = 2131296661;
	public static int stringLowerM = 2131296342;
	public static int stringLowerM0 = 2131296445;
	public static int stringLowerM1 = 2131296598;
	public static int stringLowerM2 = 2131296662;
	public static int stringLowerN = 2131296345;
	public static int stringLowerN0 = 2131296446;
	public static int stringLowerN1 = 2131296599;
	public static int stringLowerN2 = 2131296665;
	public static int stringLowerO = 2131296346;
	public static int stringLowerO0 = 2131296447;
	public static int stringLowerO1 = 2131296600;
	public static int stringLowerO2 = 2131296668;
	public static int stringLowerP = 2131296347;
	public static int stringLowerP0 = 2131296448;
	public static int stringLowerP1 = 2131296601;
	public static int stringLowerP2 = 2131296672;
	public static int stringLowerQ = 2131296348;
	public static int stringLowerQ0 = 2131296449;
	public static int stringLowerQ1 = 2131296602;
	public static int stringLowerQ2 = 2131296674;
	public static int stringLowerR = 2131296349;
	public static int stringLowerR0 = 2131296450;
	public static int stringLowerR1 = 2131296603;
	public static int stringLowerR2 = 2131296679;
	public static int stringLowerS = 2131296350;
	public static int stringLowerS0 = 2131296452;
	public static int stringLowerS1 = 2131296604;
	/**
	 * From lowerS on there is no suffix 2 entry, so a loop expecting four per letter would go past
	 * the end of these groups.
	 */
	public static int stringLowerT = 2131296352;
	public static int stringLowerT0 = 2131296453;
	public static int stringLowerT1 = 2131296605;
	public static int stringLowerU = 2131296353;
	public static int stringLowerU0 = 2131296454;
	public static int stringLowerU1 = 2131296610;
	public static int stringLowerV = 2131296354;
	public static int stringLowerV0 = 2131296455;
	public static int stringLowerV1 = 2131296612;
	public static int stringLowerW = 2131296355;
	public static int stringLowerW0 = 2131296457;
	public static int stringLowerW1 = 2131296613;
	public static int stringLowerX = 2131296356;
	public static int stringLowerX0 = 2131296458;
	public static int stringLowerX1 = 2131296614;
	public static int stringLowerY = 2131296357;
	public static int stringLowerY0 = 2131296459;
	public static int stringLowerY1 = 2131296615;
	public static int stringLowerZ = 2131296359;
	public static int stringLowerZ0 = 2131296460;
	public static int stringLowerZ1 = 2131296616;
}
