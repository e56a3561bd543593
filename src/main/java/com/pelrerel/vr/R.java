package com.pelrerel.vr;

public final class R {
    public static final class anim {}

    public static final class array {
        public static int a = 2130903040;

        public static int b = 2130903041;

        public static int c = 2130903042;

        public static int d = 2130903043;

        public static int e = 2130903044;
    }

    public static final class attr {}

    public static final class color {
        public static int a = 2131099706;

        public static int b = 2131099707;

        public static int c = 2131099708;

        public static int d = 2131099759;

        public static int e = 2131099760;

        public static int f = 2131099775;

        public static int g = 2131099776;

        public static int h = 2131099777;

        public static int i = 2131100377;

        public static int j = 2131100379;

        public static int k = 2131100441;
    }

    public static final class dimen {
        public static int a = 2131166004;

        public static int b = 2131166008;

        public static int c = 2131166019;

        public static int d = 2131166020;
    }

    public static final class drawable {
        public static int A = 2131230981;

        public static int B = 2131230982;

        public static int C = 2131230984;

        public static int D = 2131230985;

        public static int E = 2131230986;

        public static int F = 2131230987;

        public static int G = 2131231072;

        public static int H = 2131231077;

        public static int I = 2131231086;

        public static int J = 2131231094;

        public static int K = 2131231095;

        public static int a = 2131230843;

        public static int b = 2131230844;

        public static int c = 2131230845;

        public static int d = 2131230846;

        public static int e = 2131230847;

        public static int f = 2131230848;

        public static int g = 2131230849;

        public static int h = 2131230886;

        public static int i = 2131230887;

        public static int j = 2131230888;

        public static int k = 2131230889;

        public static int l = 2131230890;

        public static int m = 2131230893;

        public static int n = 2131230895;

        public static int o = 2131230907;

        public static int p = 2131230908;

        public static int q = 2131230910;

        public static int r = 2131230911;

        public static int s = 2131230913;

        public static int t = 2131230914;

        public static int u = 2131230950;

        public static int v = 2131230967;

        public static int w = 2131230968;

        public static int x = 2131230969;

        public static int y = 2131230979;

        public static int z = 2131230980;
    }

    public static final class id {
        public static int A = 2131296391;

        public static int A0 = 2131296614;

        public static int A1 = 2131296836;

        public static int B = 2131296393;

        public static int B0 = 2131296641;

        public static int B1 = 2131296838;

        public static int C = 2131296394;

        public static int C0 = 2131296642;

        public static int C1 = 2131296839;

        public static int D = 2131296399;

        public static int D0 = 2131296643;

        public static int D1 = 2131296866;

        public static int E = 2131296400;

        public static int E0 = 2131296644;

        public static int E1 = 2131296871;

        public static int F = 2131296406;

        public static int F0 = 2131296645;

        public static int F1 = 2131296906;

        public static int G = 2131296424;

        public static int G0 = 2131296646;

        public static int G1 = 2131296908;

        public static int H = 2131296425;

        public static int H0 = 2131296647;

        public static int H1 = 2131296911;

        public static int I = 2131296455;

        public static int I0 = 2131296648;

        public static int I1 = 2131296923;

        public static int J = 2131296476;

        public static int J0 = 2131296649;

        public static int J1 = 2131296924;

        public static int K = 2131296491;

        public static int K0 = 2131296650;

        public static int K1 = 2131296925;

        public static int L = 2131296502;

        public static int L0 = 2131296651;

        public static int L1 = 2131296927;

        public static int M = 2131296512;

        public static int M0 = 2131296686;

        public static int M1 = 2131296928;

        public static int N = 2131296514;

        public static int N0 = 2131296688;

        public static int N1 = 2131296931;

        public static int O = 2131296515;

        public static int O0 = 2131296697;

        public static int O1 = 2131296932;

        public static int P = 2131296519;

        public static int P0 = 2131296698;

        public static int P1 = 2131296934;

        public static int Q = 2131296534;

        public static int Q0 = 2131296699;

        public static int Q1 = 2131296935;

        public static int R = 2131296535;

        public static int R0 = 2131296700;

        public static int R1 = 2131296936;

        public static int S = 2131296545;

        public static int S0 = 2131296729;

        public static int S1 = 2131296937;

        public static int T = 2131296547;

        public static int T0 = 2131296736;

        public static int T1 = 2131296938;

        public static int U = 2131296550;

        public static int U0 = 2131296737;

        public static int U1 = 2131296940;

        public static int V = 2131296556;

        public static int V0 = 2131296738;

        public static int V1 = 2131296941;

        public static int W = 2131296557;

        public static int W0 = 2131296744;

        public static int W1 = 2131296942;

        public static int X = 2131296558;

        public static int X0 = 2131296745;

        public static int X1 = 2131296943;

        public static int Y = 2131296559;

        public static int Y0 = 2131296746;

        public static int Y1 = 2131296944;

        public static int Z = 2131296560;

        public static int Z0 = 2131296747;

        public static int Z1 = 2131296945;

        public static int a = 2131296324;

        public static int a0 = 2131296562;

        public static int a1 = 2131296748;

        public static int a2 = 2131296946;

        public static int b = 2131296335;

        public static int b0 = 2131296563;

        public static int b1 = 2131296749;

        public static int b2 = 2131296947;

        public static int c = 2131296363;

        public static int c0 = 2131296564;

        public static int c1 = 2131296752;

        public static int c2 = 2131296948;

        public static int d = 2131296364;

        public static int d0 = 2131296565;

        public static int d1 = 2131296753;

        public static int d2 = 2131296949;

        public static int e = 2131296365;

        public static int e0 = 2131296566;

        public static int e1 = 2131296757;

        public static int e2 = 2131296955;

        public static int f = 2131296366;

        public static int f0 = 2131296567;

        public static int f1 = 2131296761;

        public static int f2 = 2131296956;

        public static int g = 2131296367;

        public static int g0 = 2131296568;

        public static int g1 = 2131296764;

        public static int h = 2131296368;

        public static int h0 = 2131296569;

        public static int h1 = 2131296779;

        public static int i = 2131296369;

        public static int i0 = 2131296571;

        public static int i1 = 2131296780;

        public static int j = 2131296370;

        public static int j0 = 2131296575;

        public static int j1 = 2131296781;

        public static int k = 2131296372;

        public static int k0 = 2131296576;

        public static int k1 = 2131296784;

        public static int l = 2131296373;

        public static int l0 = 2131296577;

        public static int l1 = 2131296789;

        public static int m = 2131296374;

        public static int m0 = 2131296582;

        public static int m1 = 2131296790;

        public static int n = 2131296375;

        public static int n0 = 2131296584;

        public static int n1 = 2131296813;

        public static int o = 2131296376;

        public static int o0 = 2131296585;

        public static int o1 = 2131296814;

        public static int p = 2131296378;

        public static int p0 = 2131296587;

        public static int p1 = 2131296815;

        public static int q = 2131296380;

        public static int q0 = 2131296588;

        public static int q1 = 2131296816;

        public static int r = 2131296381;

        public static int r0 = 2131296590;

        public static int r1 = 2131296817;

        public static int s = 2131296382;

        public static int s0 = 2131296591;

        public static int s1 = 2131296818;

        public static int t = 2131296383;

        public static int t0 = 2131296592;

        public static int t1 = 2131296819;

        public static int u = 2131296384;

        public static int u0 = 2131296595;

        public static int u1 = 2131296820;

        public static int v = 2131296385;

        public static int v0 = 2131296596;

        public static int v1 = 2131296821;

        public static int w = 2131296386;

        public static int w0 = 2131296598;

        public static int w1 = 2131296823;

        public static int x = 2131296387;

        public static int x0 = 2131296601;

        public static int x1 = 2131296826;

        public static int y = 2131296388;

        public static int y0 = 2131296609;

        public static int y1 = 2131296834;

        public static int z = 2131296389;

        public static int z0 = 2131296612;

        public static int z1 = 2131296835;
    }

    public static final class integer {}

    public static final class layout {
        public static int A = 2131493010;

        public static int B = 2131493011;

        public static int C = 2131493012;

        public static int D = 2131493013;

        public static int E = 2131493014;

        public static int F = 2131493015;

        public static int G = 2131493016;

        public static int H = 2131493017;

        public static int I = 2131493018;

        public static int J = 2131493019;

        public static int K = 2131493020;

        public static int L = 2131493032;

        public static int M = 2131493034;

        public static int N = 2131493036;

        public static int a = 2131492892;

        public static int b = 2131492893;

        public static int c = 2131492894;

        public static int d = 2131492895;

        public static int e = 2131492896;

        public static int f = 2131492897;

        public static int g = 2131492898;

        public static int h = 2131492899;

        public static int i = 2131492900;

        public static int j = 2131492901;

        public static int k = 2131492903;

        public static int l = 2131492923;

        public static int m = 2131492924;

        public static int n = 2131492925;

        public static int o = 2131492926;

        public static int p = 2131492927;

        public static int q = 2131492928;

        public static int r = 2131492931;

        public static int s = 2131492932;

        public static int t = 2131492933;

        public static int u = 2131492985;

        public static int v = 2131493002;

        public static int w = 2131493003;

        public static int x = 2131493004;

        public static int y = 2131493005;

        public static int z = 2131493007;
    }

    public static final class menu {}

    public static final class mipmap {
        public static int a = 2131689472;
    }

    public static final class string {
        public static int A = 2131886336;

        public static int B = 2131886337;

        public static int C = 2131886338;

        public static int D = 2131886339;

        public static int E = 2131886340;

        public static int F = 2131886341;

        public static int G = 2131886343;

        public static int H = 2131886345;

        public static int I = 2131886347;

        public static int a = 2131886110;

        public static int b = 2131886148;

        public static int c = 2131886151;

        public static int d = 2131886152;

        public static int e = 2131886157;

        public static int f = 2131886160;

        public static int g = 2131886177;

        public static int h = 2131886217;

        public static int i = 2131886218;

        public static int j = 2131886219;

        public static int k = 2131886290;

        public static int l = 2131886296;

        public static int m = 2131886300;

        public static int n = 2131886301;

        public static int o = 2131886317;

        public static int p = 2131886318;

        public static int q = 2131886319;

        public static int r = 2131886321;

        public static int s = 2131886326;

        public static int t = 2131886327;

        public static int u = 2131886328;

        public static int v = 2131886331;

        public static int w = 2131886332;

        public static int x = 2131886333;

        public static int y = 2131886334;

        public static int z = 2131886335;
    }

    public static final class style {
        public static int a = 2131951936;

        public static int b = 2131952372;

        public static int c = 2131952751;

        public static int d = 2131952752;

        public static int e = 2131952753;

        public static int f = 2131952754;

        public static int g = 2131952755;
    }

    public static final class styleable {
        public static int[] a = new int[] {
            2130968657, 2130968692, 2130968693, 2130968694, 2130969471, 2130969601
        };

        public static int b = 1;

        public static int c = 2;

        public static int d = 3;

        public static int e = 4;

        public static int[] f = new int[] {
            2130968647, 2130968910, 2130968911, 2130969084, 2130969086, 2130969090, 2130969091, 2130969092,
            2130969095, 2130969096, 2130969097, 2130969130, 2130969139, 2130969342, 2130969413, 2130969710
        };

        public static int g = 0;

        public static int h = 1;

        public static int i = 2;

        public static int j = 3;

        public static int k = 4;

        public static int l = 5;

        public static int m = 6;

        public static int n = 7;

        public static int o = 8;

        public static int p = 9;

        public static int q = 10;

        public static int r = 11;

        public static int s = 12;

        public static int t = 13;

        public static int u = 14;

        public static int v = 15;

        public static int[] w = new int[] { 2130969452 };

        public static int x = 0;

        public static int[] y = new int[] {
            2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741,
            2130969742, 2130969743, 2130969744
        };

        public static int z = 0;

        public static int A = 1;

        public static int B = 2;

        public static int C = 3;

        public static int D = 4;

        public static int E = 5;

        public static int F = 6;

        public static int G = 7;

        public static int H = 8;

        public static int I = 9;

        public static int J = 10;

        public static int K = 11;
    }

    public static final class xml {}
}
