package app.fax;

/**
 * Integer ids kept as static final compile-time constants, so javac copies each value into every
 * class that reads it. Changing a value here takes effect in those callers only after they are
 * recompiled. Several of these ids are passed to getString, so each value has to equal the id the
 * build's generated resources assign to the intended string. Otherwise the Activity lookup throws
 * Resources.NotFoundException or returns different text.
 */
public final class ResourceIds {
    /**
     * Each letter has a base constant plus numbered variants 0, 1 and, for part of the alphabet,
     * 2. The suffix is only part of the name and implies nothing about order. Values are not
     * sequential by name: resUpperA is 2132017247 while resUpperA0 is 2132017389, so no id can be
     * computed from another by arithmetic.
     */
    public static final int resUpperA = 2132017247;
    public static final int resUpperA0 = 2132017389;
    public static final int resUpperA1 = 2132019345;
    public static final int resUpperA2 = 2132019470;

    public static final int resUpperB = 2132017248;
    public static final int resUpperB0 = 2132017390;
    public static final int resUpperB1 = 2132019346;
    public static final int resUpperB2 = 2132019471;
    public static final int resUpperC = 2132017249;
    public static final int resUpperC0 = 2132017391;
    public static final int resUpperC1 = 2132019347;
    public static final int resUpperC2 = 2132019473;
    public static final int resUpperD = 2132017250;
    public static final int resUpperD0 = 2132018070;

    public static final int resUpperE = 2132017276;
    public static final int resUpperE0 = 2132018073;
    public static final int resUpperE1 = 2132019352;
    public static final int resUpperE2 = 2132019475;
    public static final int resUpperF = 2132017277;
    public static final int resUpperF0 = 2132018075;
    public static final int resUpperF1 = 2132019353;
    public static final int resUpperF2 = 2132019487;
    public static final int resUpperG = 2132017278;
    public static final int resUpperG0 = 2132018083;


    public static final int resUpperG1 = 2132019355;
    public static final int resUpperG2 = 2132019523;
    public static final int resUpperH = 2132017279;
    public static final int resUpperH0 = 2132018085;
    public static final int resUpperH1 = 2132019374;
    public static final int resUpperH2 = 2132019526;
    public static final int resUpperI = 2132017280;
    public static final int resUpperI0 = 2132019018;
    public static final int resUpperI1 = 2132019377;
    public static final int resUpperI2 = 2132019528;

    public static final int resUpperJ = 2132017281;
    public static final int resUpperJ0 = 2132019032;
    public static final int resUpperJ1 = 2132019380;

    /**
     * resUpperD1 and resUpperD2 sit here rather than next to resUpperD. Placement inside the class
     * has no effect on their values or on how callers reach them.
     */
    public static final int resUpperD1 = 2132019351;
    public static final int resUpperD2 = 2132019474;
    public static final int resUpperJ2 = 2132019529;
    public static final int resUpperK = 2132017283;
    public static final int resUpperK0 = 2132019034;
    public static final int resUpperK1 = 2132019382;
    public static final int resUpperK2 = 2132019530;
    public static final int resUpperL = 2132017289;
    public static final int resUpperL0 = 2132019035;
    public static final int resUpperL1 = 2132019392;


    public static final int resUpperL2 = 2132019532;
    public static final int resUpperM = 2132017290;
    public static final int resUpperM0 = 2132019036;
    public static final int resUpperM1 = 2132019393;
    public static final int resUpperM2 = 2132019542;
    public static final int resUpperN = 2132017291;
    public static final int resUpperN0 = 2132019037;
    public static final int resUpperN1 = 2132019394;
    public static final int resUpperN2 = 2132019544;
    public static final int resUpperO = 2132017292;
    public static final int resUpperO0 = 2132019038;
    public static final int resUpperO1 = 2132019397;

    /**
     * From resUpperO onward the upper-case set has no "2" variant. Code that needs one cannot
     * borrow a neighbouring letter's id, since the numbers are unrelated.
     */
    public static final int resUpperP = 2132017294;
    public static final int resUpperP0 = 2132019039;
    public static final int resUpperP1 = 2132019399;
    public static final int resUpperQ = 2132017295;
    public static final int resUpperQ0 = 2132019040;
    public static final int resUpperQ1 = 2132019400;
    public static final int resUpperR = 2132017300;
    public static final int resUpperR0 = 2132019043;
    public static final int resUpperR1 = 2132019401;
    public static final int resUpperS = 2132017302;
    public static final int resUpperS0 = 2132019046;
    public static final int resUpperS1 = 2132019402;
    public static final int resUpperT = 2132017304;
    public static final int resUpperT0 = 2132019049;
    public static final int resUpperT1 = 2132019403;
    public static final int resUpperU = 2132017305;
    public static final int resUpperU0 = 2132019051;
    public static final int resUpperU1 = 2132019404;

    /**
     * resLowerA is declared among the upper-case constants but belongs to the lower-case set. Its
     * value, 2132017153, is the lowest in this class.
     */
    public static final int resLowerA = 2132017153;
    public static final int resUpperV = 2132017307;
    public static final int resUpperV0 = 2132019054;
    public static final int resUpperV1 = 2132019406;
    public static final int resUpperW = 2132017308;
    public static final int resUpperW0 = 2132019055;
    public static final int resUpperW1 = 2132019407;
    public static final int resUpperX = 2132017309;
    public static final int resUpperX0 = 2132019056;
    public static final int resUpperX1 = 2132019408;
    public static final int resUpperY = 2132017310;
    public static final int resUpperY0 = 2132019057;
    public static final int resUpperY1 = 2132019411;

    public static final int resUpperZ = 2132017312;
    public static final int resUpperZ0 = 2132019059;
    public static final int resUpperZ1 = 2132019415;

    /**
     * The lower-case set runs from a to z, with base, 0, 1 and 2 variants for every letter. All
     * lower-case base values lie below the upper-case ones: resLowerZ is 2132017246 against
     * resUpperA at 2132017247.
     */
    public static final int resLowerA0 = 2132017316;

    public static final int resLowerA1 = 2132019060;
    public static final int resLowerA2 = 2132019416;

    public static final int resLowerB = 2132017196;
    public static final int resLowerB0 = 2132017329;
    public static final int resLowerB1 = 2132019061;
    public static final int resLowerB2 = 2132019419;

    public static final int resLowerC = 2132017197;
    public static final int resLowerC0 = 2132017334;
    public static final int resLowerC1 = 2132019062;
    public static final int resLowerC2 = 2132019420;

    public static final int resLowerD = 2132017198;
    public static final int resLowerD0 = 2132017335;
    public static final int resLowerD1 = 2132019063;
    public static final int resLowerD2 = 2132019421;

    public static final int resLowerE = 2132017199;
    public static final int resLowerE0 = 2132017342;
    public static final int resLowerE1 = 2132019181;
    public static final int resLowerE2 = 2132019423;
    public static final int resLowerF = 2132017200;
    public static final int resLowerF0 = 2132017344;
    public static final int resLowerF1 = 2132019182;
    public static final int resLowerF2 = 2132019425;
    public static final int resLowerG = 2132017202;
    public static final int resLowerG0 = 2132017346;
    public static final int resLowerG1 = 2132019302;
    public static final int resLowerG2 = 2132019426;
    public static final int resLowerH = 2132017203;
    public static final int resLowerH0 = 2132017350;
    public static final int resLowerH1 = 2132019304;
    public static final int resLowerH2 = 2132019427;
    public static final int resLowerI = 2132017204;
    public static final int resLowerI0 = 2132017356;
    public static final int resLowerI1 = 2132019305;
    public static final int resLowerI2 = 2132019428;
    public static final int resLowerJ = 2132017205;
    public static final int resLowerJ0 = 2132017358;
    public static final int resLowerJ1 = 2132019309;
    public static final int resLowerJ2 = 2132019430;
    public static final int resLowerK = 2132017208;
    public static final int resLowerK0 = 2132017359;
    public static final int resLowerK1 = 2132019311;
    public static final int resLowerK2 = 2132019431;
    public static final int resLowerL = 2132017209;
    public static final int resLowerL0 = 2132017360;
    public static final int resLowerL1 = 2132019312;
    public static final int resLowerL2 = 2132019432;
    public static final int resLowerM = 2132017211;
    public static final int resLowerM0 = 2132017361;
    public static final int resLowerM1 = 2132019313;
    public static final int resLowerM2 = 2132019441;
    public static final int resLowerN = 2132017213;
    public static final int resLowerN0 = 2132017362;
    public static final int resLowerN1 = 2132019314;
    public static final int resLowerN2 = 2132019442;
    public static final int resLowerO = 2132017214;
    public static final int resLowerO0 = 2132017363;
    public static final int resLowerO1 = 2132019315;
    public static final int resLowerO2 = 2132019443;
    public static final int resLowerP = 2132017215;
    public static final int resLowerP0 = 2132017367;
    public static final int resLowerP1 = 2132019316;
    public static final int resLowerP2 = 2132019444;
    public static final int resLowerQ = 2132017217;
    public static final int resLowerQ0 = 2132017370;
    public static final int resLowerQ1 = 2132019317;
    public static final int resLowerQ2 = 2132019447;
    public static final int resLowerR = 2132017219;
    public static final int resLowerR0 = 2132017371;
    public static final int resLowerR1 = 2132019318;
    public static final int resLowerR2 = 2132019449;
    public static final int resLowerS = 2132017220;
    public static final int resLowerS0 = 2132017374;
    public static final int resLowerS1 = 2132019319;
    public static final int resLowerS2 = 2132019451;
    public static final int resLowerT = 2132017221;
    public static final int resLowerT0 = 2132017375;
    public static final int resLowerT1 = 2132019326;
    public static final int resLowerT2 = 2132019453;
    public static final int resLowerU = 2132017222;
    public static final int resLowerU0 = 2132017381;
    public static final int resLowerU1 = 2132019327;
    public static final int resLowerU2 = 2132019456;
    public static final int resLowerV = 2132017227;
    public static final int resLowerV0 = 2132017382;
    public static final int resLowerV1 = 2132019328;
    public static final int resLowerV2 = 2132019463;
    public static final int resLowerW = 2132017228;
    public static final int resLowerW0 = 2132017383;
    public static final int resLowerW1 = 2132019334;
    public static final int resLowerW2 = 2132019464;
    public static final int resLowerX = 2132017229;
    public static final int resLowerX0 = 2132017384;
    public static final int resLowerX1 = 2132019342;
    public static final int resLowerX2 = 2132019465;
    public static final int resLowerY = 2132017245;
    public static final int resLowerY0 = 2132017387;
    public static final int resLowerY1 = 2132019343;
    public static final int resLowerY2 = 2132019466;
    public static final int resLowerZ = 2132017246;
    public static final int resLowerZ0 = 2132017388;
    public static final int resLowerZ1 = 2132019344;
    public static final int resLowerZ2 = 2132019467;

}
