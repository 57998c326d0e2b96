/*
 * Holds a fixed catalogue of 344 integer codes for electrical quantities and translates between
 * those codes, short and long Portuguese labels, and a separate sequential index. The quantities
 * are instantaneous voltages, currents, frequencies, powers and power factors, plus energy and
 * demand, total harmonic distortion, per-harmonic percentages and averaged values. The constructor
 * fills every code field with a literal, and the fields are final, so all instances carry
 * identical values. ConfigTitulo and GetTituloCompleto switch on the same set of codes and return
 * null for anything else. IndexToRegister turns an index into a code by reading the fields, giving
 * 0xFFFF when the index is unknown. RegisterToIndex turns a code into an index from its own
 * literals, giving 255 when the code is unknown.
 */
package br.com.pelnovel.krondroid.auxiliares;

/**
 * Every code is a public final instance field rather than a static constant, so a caller needs an
 * instance before reading any code or calling any of the four lookups. Because the no-argument
 * constructor assigns the same literals each time, one instance answers exactly as any other
 * would, and none of the methods change state, so calls can come in any order.
 */
public class GrandezasMemoriaMassa {
	/**
	 * Assigned 0x7531 in the constructor. Unlike the G fields it lies outside every code range the
	 * switches below accept, since their codes run only from 2 up to 9111. Passing it to either
	 * title lookup therefore yields null, and RegisterToIndex returns 255 for it.
	 */
	public final int REG_INI;
	
	/**
	 * G01 to G37 hold the even codes 2 through 74, one per instantaneous quantity, and field Gn
	 * holds 2 × n. For example G20 is 40, which both title lookups label as phase 3 active power,
	 * and G37 is 74, the unbalance entry.
	 */
	public final int G01_Grandeza;
	public final int G02_Grandeza;
	public final int G03_Grandeza;
	public final int G04_Grandeza;
	public final int G05_Grandeza;
	public final int G06_Grandeza;
	public final int G07_Grandeza;
	public final int G08_Grandeza;
	public final int G09_Grandeza;
	public final int G10_Grandeza;
	public final int G11_Grandeza;
	public final int G12_Grandeza;
	public final int G13_Grandeza;
	public final int G14_Grandeza;
	public final int G15_Grandeza;
	public final int G16_Grandeza;
	public final int G17_Grandeza;
	public final int G18_Grandeza;
	public final int G19_Grandeza;
	public final int G20_Grandeza;
	public final int G21_Grandeza;
	public final int G22_Grandeza;
	public final int G23_Grandeza;
	public final int G24_Grandeza;
	public final int G25_Grandeza;
	public final int G26_Grandeza;
	public final int G27_Grandeza;
	public final int G28_Grandeza;
	public final int G29_Grandeza;
	public final int G30_Grandeza;
	public final int G31_Grandeza;
	public final int G32_Grandeza;
	public final int G33_Grandeza;
	public final int G34_Grandeza;
	public final int G35_Grandeza;
	public final int G36_Grandeza;
	public final int G37_Grandeza;
	/**
	 * G38 to G49 hold twelve consecutive codes, 3000 to 3011, one apart instead of two. The title
	 * lookups name the first six as THD of U1, U2, U3, I1, I2 and I3, and the last six as the
	 * grouped THD of the same six signals in the same order.
	 */
	public final int G38_Grandeza;
	public final int G39_Grandeza;
	public final int G40_Grandeza;
	public final int G41_Grandeza;
	public final int G42_Grandeza;
	public final int G43_Grandeza;
	public final int G44_Grandeza;
	public final int G45_Grandeza;
	public final int G46_Grandeza;
	public final int G47_Grandeza;
	public final int G48_Grandeza;
	public final int G49_Grandeza;
	/**
	 * G50 to G289 are 240 harmonic codes from 4000 to 4478 in steps of 2. They form six runs of
	 * 40: U1, U2, U3, I1, I2 and I3, each covering harmonics 1 to 40. The code is 4000 + 2 × (n −
	 * 50), so G60 is 4020, labelled U1 harmonic 11.
	 */
	public final int G50_Grandeza;
	public final int G51_Grandeza;
	public final int G52_Grandeza;
	public final int G53_Grandeza;
	public final int G54_Grandeza;
	public final int G55_Grandeza;
	public final int G56_Grandeza;
	public final int G57_Grandeza;
	public final int G58_Grandeza;
	public final int G59_Grandeza;
	public final int G60_Grandeza;
	public final int G61_Grandeza;
	public final int G62_Grandeza;
	public final int G63_Grandeza;
	public final int G64_Grandeza;
	public final int G65_Grandeza;
	public final int G66_Grandeza;
	public final int G67_Grandeza;
	public final int G68_Grandeza;
	public final int G69_Grandeza;
	public final int G70_Grandeza;
	public final int G71_Grandeza;
	public final int G72_Grandeza;
	public final int G73_Grandeza;
	public final int G74_Grandeza;
	public final int G75_Grandeza;
	public final int G76_Grandeza;
	public final int G77_Grandeza;
	public final int G78_Grandeza;
	public final int G79_Grandeza;
	public final int G80_Grandeza;
	public final int G81_Grandeza;
	public final int G82_Grandeza;
	public final int G83_Grandeza;
	public final int G84_Grandeza;
	public final int G85_Grandeza;
	public final int G86_Grandeza;
	public final int G87_Grandeza;
	public final int G88_Grandeza;
	public final int G89_Grandeza;
	/**
	 * G90 starts the second run of 40 harmonic codes at 4080, so G90 to G129 are the U2 harmonics
	 * 1 to 40 as the title lookups label them. G129 is 4080 + 2 × 39 = 4158.
	 */
	public final int G90_Grandeza;
	public final int G91_Grandeza;
	public final int G92_Grandeza;
	public final int G93_Grandeza;
	public final int G94_Grandeza;
	public final int G95_Grandeza;
	public final int G96_Grandeza;
	public final int G97_Grandeza;
	public final int G98_Grandeza;
	public final int G99_Grandeza;
	public final int G100_Grandeza;
	public final int G101_Grandeza;
	public final int G102_Grandeza;
	public final int G103_Grandeza;
	public final int G104_Grandeza;
	public final int G105_Grandeza;
	public final int G106_Grandeza;
	public final int G107_Grandeza;
	public final int G108_Grandeza;
	public final int G109_Grandeza;
	public final int G110_Grandeza;
	public final int G111_Grandeza;
	public final int G112_Grandeza;
	public final int G113_Grandeza;
	public final int G114_Grandeza;
	public final int G115_Grandeza;
	public final int G116_Grandeza;
	public final int G117_Grandeza;
	public final int G118_Grandeza;
	public final int G119_Grandeza;
	public final int G120_Grandeza;
	public final int G121_Grandeza;
	public final int G122_Grandeza;
	public final int G123_Grandeza;
	public final int G124_Grandeza;
	public final int G125_Grandeza;
	public final int G126_Grandeza;
	public final int G127_Grandeza;
	public final int G128_Grandeza;
	public final int G129_Grandeza;
	/**
	 * G130 to G169 are the U3 harmonic run, 4160 to 4238. The harmonic number of code r in this
	 * run is (r − 4160) / 2 + 1, so 4238 is harmonic 40 and 4162 is harmonic 2.
	 */
	public final int G130_Grandeza;
	public final int G131_Grandeza;
	public final int G132_Grandeza;
	public final int G133_Grandeza;
	public final int G134_Grandeza;
	public final int G135_Grandeza;
	public final int G136_Grandeza;
	public final int G137_Grandeza;
	public final int G138_Grandeza;
	public final int G139_Grandeza;
	public final int G140_Grandeza;
	public final int G141_Grandeza;
	public final int G142_Grandeza;
	public final int G143_Grandeza;
	public final int G144_Grandeza;
	public final int G145_Grandeza;
	public final int G146_Grandeza;
	public final int G147_Grandeza;
	public final int G148_Grandeza;
	public final int G149_Grandeza;
	public final int G150_Grandeza;
	public final int G151_Grandeza;
	public final int G152_Grandeza;
	public final int G153_Grandeza;
	public final int G154_Grandeza;
	public final int G155_Grandeza;
	public final int G156_Grandeza;
	public final int G157_Grandeza;
	public final int G158_Grandeza;
	public final int G159_Grandeza;
	public final int G160_Grandeza;
	public final int G161_Grandeza;
	public final int G162_Grandeza;
	public final int G163_Grandeza;
	public final int G164_Grandeza;
	public final int G165_Grandeza;
	public final int G166_Grandeza;
	public final int G167_Grandeza;
	public final int G168_Grandeza;
	public final int G169_Grandeza;
	/**
	 * G170 to G209 cover the I1 harmonics, 4240 to 4318. They are the first current run and follow
	 * straight after the three voltage runs.
	 */
	public final int G170_Grandeza;
	public final int G171_Grandeza;
	public final int G172_Grandeza;
	public final int G173_Grandeza;
	public final int G174_Grandeza;
	public final int G175_Grandeza;
	public final int G176_Grandeza;
	public final int G177_Grandeza;
	public final int G178_Grandeza;
	public final int G179_Grandeza;
	public final int G180_Grandeza;
	public final int G181_Grandeza;
	public final int G182_Grandeza;
	public final int G183_Grandeza;
	public final int G184_Grandeza;
	public final int G185_Grandeza;
	public final int G186_Grandeza;
	public final int G187_Grandeza;
	public final int G188_Grandeza;
	public final int G189_Grandeza;
	public final int G190_Grandeza;
	public final int G191_Grandeza;
	public final int G192_Grandeza;
	public final int G193_Grandeza;
	public final int G194_Grandeza;
	public final int G195_Grandeza;
	public final int G196_Grandeza;
	public final int G197_Grandeza;
	public final int G198_Grandeza;
	public final int G199_Grandeza;
	public final int G200_Grandeza;
	public final int G201_Grandeza;
	public final int G202_Grandeza;
	public final int G203_Grandeza;
	public final int G204_Grandeza;
	public final int G205_Grandeza;
	public final int G206_Grandeza;
	public final int G207_Grandeza;
	public final int G208_Grandeza;
	public final int G209_Grandeza;
	/**
	 * G210 to G249 cover the I2 harmonics, 4320 to 4398. Harmonic k of I2 is 4320 + 2 × (k − 1),
	 * so harmonic 10 is 4338.
	 */
	public final int G210_Grandeza;
	public final int G211_Grandeza;
	public final int G212_Grandeza;
	public final int G213_Grandeza;
	public final int G214_Grandeza;
	public final int G215_Grandeza;
	public final int G216_Grandeza;
	public final int G217_Grandeza;
	public final int G218_Grandeza;
	public final int G219_Grandeza;
	public final int G220_Grandeza;
	public final int G221_Grandeza;
	public final int G222_Grandeza;
	public final int G223_Grandeza;
	public final int G224_Grandeza;
	public final int G225_Grandeza;
	public final int G226_Grandeza;
	public final int G227_Grandeza;
	public final int G228_Grandeza;
	public final int G229_Grandeza;
	public final int G230_Grandeza;
	public final int G231_Grandeza;
	public final int G232_Grandeza;
	public final int G233_Grandeza;
	public final int G234_Grandeza;
	public final int G235_Grandeza;
	public final int G236_Grandeza;
	public final int G237_Grandeza;
	public final int G238_Grandeza;
	public final int G239_Grandeza;
	public final int G240_Grandeza;
	public final int G241_Grandeza;
	public final int G242_Grandeza;
	public final int G243_Grandeza;
	public final int G244_Grandeza;
	public final int G245_Grandeza;
	public final int G246_Grandeza;
	public final int G247_Grandeza;
	public final int G248_Grandeza;
	public final int G249_Grandeza;
	/**
	 * G250 to G289 cover the I3 harmonics, 4400 to 4478, which ends the 240-code harmonic table;
	 * 240 = 6 runs × 40 harmonics.
	 */
	public final int G250_Grandeza;
	public final int G251_Grandeza;
	public final int G252_Grandeza;
	public final int G253_Grandeza;
	public final int G254_Grandeza;
	public final int G255_Grandeza;
	public final int G256_Grandeza;
	public final int G257_Grandeza;
	public final int G258_Grandeza;
	public final int G259_Grandeza;
	public final int G260_Grandeza;
	public final int G261_Grandeza;
	public final int G262_Grandeza;
	public final int G263_Grandeza;
	public final int G264_Grandeza;
	public final int G265_Grandeza;
	public final int G266_Grandeza;
	public final int G267_Grandeza;
	public final int G268_Grandeza;
	public final int G269_Grandeza;
	public final int G270_Grandeza;
	public final int G271_Grandeza;
	public final int G272_Grandeza;
	public final int G273_Grandeza;
	public final int G274_Grandeza;
	public final int G275_Grandeza;
	public final int G276_Grandeza;
	public final int G277_Grandeza;
	public final int G278_Grandeza;
	public final int G279_Grandeza;
	public final int G280_Grandeza;
	public final int G281_Grandeza;
	public final int G282_Grandeza;
	public final int G283_Grandeza;
	public final int G284_Grandeza;
	public final int G285_Grandeza;
	public final int G286_Grandeza;
	public final int G287_Grandeza;
	public final int G288_Grandeza;
	public final int G289_Grandeza;
	/**
	 * G290 to G297 hold the energy and demand codes 200 to 214 in steps of 2. Although they are
	 * declared after the harmonics, IndexToRegister returns them for indices 38 to 45, straight
	 * after the 37 instantaneous quantities, and again for 298 to 305.
	 */
	public final int G290_Grandeza;
	public final int G291_Grandeza;
	public final int G292_Grandeza;
	public final int G293_Grandeza;
	public final int G294_Grandeza;
	public final int G295_Grandeza;
	public final int G296_Grandeza;
	public final int G297_Grandeza;
	/**
	 * G298 to G332 are 35 average codes, 9000 to 9068 in steps of 2, labelled as averaged
	 * counterparts of instantaneous quantities. There are 35, not 37, because the IEC frequency
	 * and unbalance entries (codes 32 and 74) have no average here. The offset from the
	 * instantaneous code is therefore 8998 up to F3 (30 maps to 9028) but 8996 from P0 on (34 maps
	 * to 9030).
	 */
	public final int G298_Grandeza;
	public final int G299_Grandeza;
	public final int G300_Grandeza;
	public final int G301_Grandeza;
	public final int G302_Grandeza;
	public final int G303_Grandeza;
	public final int G304_Grandeza;
	public final int G305_Grandeza;
	public final int G306_Grandeza;
	public final int G307_Grandeza;
	public final int G308_Grandeza;
	public final int G309_Grandeza;
	public final int G310_Grandeza;
	public final int G311_Grandeza;
	public final int G312_Grandeza;
	public final int G313_Grandeza;
	public final int G314_Grandeza;
	public final int G315_Grandeza;
	public final int G316_Grandeza;
	public final int G317_Grandeza;
	public final int G318_Grandeza;
	public final int G319_Grandeza;
	public final int G320_Grandeza;
	public final int G321_Grandeza;
	public final int G322_Grandeza;
	public final int G323_Grandeza;
	public final int G324_Grandeza;
	public final int G325_Grandeza;
	public final int G326_Grandeza;
	public final int G327_Grandeza;
	public final int G328_Grandeza;
	public final int G329_Grandeza;
	public final int G330_Grandeza;
	public final int G331_Grandeza;
	public final int G332_Grandeza;
	/**
	 * G333 to G344 are 9100 to 9111, one apart, labelled as the averaged versions of the twelve
	 * THD codes. Each is exactly 6100 above its instantaneous code, so 3000 pairs with 9100 and
	 * 3011 with 9111.
	 */
	public final int G333_Grandeza;
	public final int G334_Grandeza;
	public final int G335_Grandeza;
	public final int G336_Grandeza;
	public final int G337_Grandeza;
	public final int G338_Grandeza;
	public final int G339_Grandeza;
	public final int G340_Grandeza;
	public final int G341_Grandeza;
	public final int G342_Grandeza;
	public final int G343_Grandeza;
	/**
	 * Last of the 344 G fields. With REG_INI the class carries 345 int constants, and the six code
	 * ranges never overlap, so no two G fields share a value.
	 */
	public final int G344_Grandeza;
	
	
	/**
	 * Assigns every blank final field exactly once, as Java requires; leaving any field unassigned
	 * here stops compilation. Changing a literal changes what IndexToRegister returns, because it
	 * reads the fields. It does not change the title switches or RegisterToIndex, which hold their
	 * own copies of the numbers as case labels and literals, so any such edit must be repeated in
	 * those three methods to keep them in step.
	 */
	public GrandezasMemoriaMassa() {
		REG_INI = 0x7531; // 30001
		// The instantaneous run counts up by 2 from 2: G01 = 2, G02 = 4, and so on to G37 = 74.
		// These values match the even case labels that open both title switches.
		G01_Grandeza = 2;
		G02_Grandeza = 4;
		G03_Grandeza = 6;
		G04_Grandeza = 8;
		G05_Grandeza = 10;
		G06_Grandeza = 12;
		G07_Grandeza = 14;
		G08_Grandeza = 16;
		G09_Grandeza = 18;
		G10_Grandeza = 20;
		G11_Grandeza = 22;
		G12_Grandeza = 24;
		G13_Grandeza = 26;
		G14_Grandeza = 28;
		G15_Grandeza = 30;
		G16_Grandeza = 32;
		G17_Grandeza = 34;
		G18_Grandeza = 36;
		G19_Grandeza = 38;
		G20_Grandeza = 40;
		G21_Grandeza = 42;
		G22_Grandeza = 44;
		G23_Grandeza = 46;
		G24_Grandeza = 48;
		G25_Grandeza = 50;
		G26_Grandeza = 52;
		G27_Grandeza = 54;
		G28_Grandeza = 56;
		G29_Grandeza = 58;
		G30_Grandeza = 60;
		G31_Grandeza = 62;
		G32_Grandeza = 64;
		G33_Grandeza = 66;
		G34_Grandeza = 68;
		G35_Grandeza = 70;
		G36_Grandeza = 72;
		// Last instantaneous code, 74. The next field jumps to the THD block at 3000, so no field
		// holds any value from 76 to 199.
		G37_Grandeza = 74;
		// From here the literals are written in hex with the decimal alongside. These twelve step
		// by 1, 0xBB8 = 3000 through 0xBC3 = 3011, unlike the runs of 2 before and after them.
		G38_Grandeza = 0xBB8; // 3000
		G39_Grandeza = 0xBB9; // 3001
		G40_Grandeza = 0xBBA; // 3002
		G41_Grandeza = 0xBBB; // 3003
		G42_Grandeza = 0xBBC; // 3004
		G43_Grandeza = 0xBBD; // 3005
		G44_Grandeza = 0xBBE; // 3006
		G45_Grandeza = 0xBBF; // 3007
		G46_Grandeza = 0xBC0; // 3008
		G47_Grandeza = 0xBC1; // 3009
		G48_Grandeza = 0xBC2; // 3010
		G49_Grandeza = 0xBC3; // 3011
		// Harmonic run: G50 = 0xFA0 = 4000, and each following field adds 2, so Gn = 4000 + 2 × (n
		// − 50). G289 then works out as 4000 + 2 × 239 = 4478.
		G50_Grandeza = 0xFA0; // 4000
		G51_Grandeza = 0xFA2; // 4002
		G52_Grandeza = 0xFA4; // 4004
		G53_Grandeza = 0xFA6; // 4006
		G54_Grandeza = 0xFA8; // 4008
		G55_Grandeza = 0xFAA; // 4010
		G56_Grandeza = 0xFAC; // 4012
		G57_Grandeza = 0xFAE; // 4014
		G58_Grandeza = 0xFB0; // 4016
		G59_Grandeza = 0xFB2; // 4018
		G60_Grandeza = 0xFB4; // 4020
		G61_Grandeza = 0xFB6; // 4022
		G62_Grandeza = 0xFB8; // 4024
		G63_Grandeza = 0xFBA; // 4026
		G64_Grandeza = 0xFBC; // 4028
		G65_Grandeza = 0xFBE; // 4030
		G66_Grandeza = 0xFC0; // 4032
		G67_Grandeza = 0xFC2; // 4034
		G68_Grandeza = 0xFC4; // 4036
		G69_Grandeza = 0xFC6; // 4038
		G70_Grandeza = 0xFC8; // 4040
		G71_Grandeza = 0xFCA; // 4042
		G72_Grandeza = 0xFCC; // 4044
		G73_Grandeza = 0xFCE; // 4046
		G74_Grandeza = 0xFD0; // 4048
		G75_Grandeza = 0xFD2; // 4050
		G76_Grandeza = 0xFD4; // 4052
		G77_Grandeza = 0xFD6; // 4054
		G78_Grandeza = 0xFD8; // 4056
		G79_Grandeza = 0xFDA; // 4058
		G80_Grandeza = 0xFDC; // 4060
		G81_Grandeza = 0xFDE; // 4062
		G82_Grandeza = 0xFE0; // 4064
		G83_Grandeza = 0xFE2; // 4066
		G84_Grandeza = 0xFE4; // 4068
		G85_Grandeza = 0xFE6; // 4070
		G86_Grandeza = 0xFE8; // 4072
		G87_Grandeza = 0xFEA; // 4074
		G88_Grandeza = 0xFEC; // 4076
		G89_Grandeza = 0xFEE; // 4078
		// 4080 begins the U2 run. The U1 run ended at 4078, so the 40-code runs sit back to back
		// with no gap, and each spans 80 numbers.
		G90_Grandeza = 0xFF0; // 4080
		G91_Grandeza = 0xFF2; // 4082
		G92_Grandeza = 0xFF4; // 4084
		G93_Grandeza = 0xFF6; // 4086
		G94_Grandeza = 0xFF8; // 4088
		G95_Grandeza = 0xFFA; // 4090
		G96_Grandeza = 0xFFC; // 4092
		G97_Grandeza = 0xFFE; // 4094
		// The hex form rolls from 0xFFE to 0x1000 here while the decimal step stays 2 (4094 to
		// 4096). The pattern is unchanged across this point.
		G98_Grandeza = 0x1000; // 4096
		G99_Grandeza = 0x1002; // 4098
		G100_Grandeza = 0x1004; // 4100
		G101_Grandeza = 0x1006; // 4102
		G102_Grandeza = 0x1008; // 4104
		G103_Grandeza = 0x100A; // 4106
		G104_Grandeza = 0x100C; // 4108
		G105_Grandeza = 0x100E; // 4110
		G106_Grandeza = 0x1010; // 4112
		G107_Grandeza = 0x1012; // 4114
		G108_Grandeza = 0x1014; // 4116
		G109_Grandeza = 0x1016; // 4118
		G110_Grandeza = 0x1018; // 4120
		G111_Grandeza = 0x101A; // 4122
		G112_Grandeza = 0x101C; // 4124
		G113_Grandeza = 0x101E; // 4126
		G114_Grandeza = 0x1020; // 4128
		G115_Grandeza = 0x1022; // 4130
		G116_Grandeza = 0x1024; // 4132
		G117_Grandeza = 0x1026; // 4134
		G118_Grandeza = 0x1028; // 4136
		G119_Grandeza = 0x102A; // 4138
		G120_Grandeza = 0x102C; // 4140
		G121_Grandeza = 0x102E; // 4142
		G122_Grandeza = 0x1030; // 4144
		G123_Grandeza = 0x1032; // 4146
		G124_Grandeza = 0x1034; // 4148
		G125_Grandeza = 0x1036; // 4150
		G126_Grandeza = 0x1038; // 4152
		G127_Grandeza = 0x103A; // 4154
		G128_Grandeza = 0x103C; // 4156
		G129_Grandeza = 0x103E; // 4158
		// U3 run: 4160 = 4000 + 2 × 80, the start of the third block of 80 numbers.
		G130_Grandeza = 0x1040; // 4160
		G131_Grandeza = 0x1042; // 4162
		G132_Grandeza = 0x1044; // 4164
		G133_Grandeza = 0x1046; // 4166
		G134_Grandeza = 0x1048; // 4168
		G135_Grandeza = 0x104A; // 4170
		G136_Grandeza = 0x104C; // 4172
		G137_Grandeza = 0x104E; // 4174
		G138_Grandeza = 0x1050; // 4176
		G139_Grandeza = 0x1052; // 4178
		G140_Grandeza = 0x1054; // 4180
		G141_Grandeza = 0x1056; // 4182
		G142_Grandeza = 0x1058; // 4184
		G143_Grandeza = 0x105A; // 4186
		G144_Grandeza = 0x105C; // 4188
		G145_Grandeza = 0x105E; // 4190
		G146_Grandeza = 0x1060; // 4192
		G147_Grandeza = 0x1062; // 4194
		G148_Grandeza = 0x1064; // 4196
		G149_Grandeza = 0x1066; // 4198
		G150_Grandeza = 0x1068; // 4200
		G151_Grandeza = 0x106A; // 4202
		G152_Grandeza = 0x106C; // 4204
		G153_Grandeza = 0x106E; // 4206
		G154_Grandeza = 0x1070; // 4208
		G155_Grandeza = 0x1072; // 4210
		G156_Grandeza = 0x1074; // 4212
		G157_Grandeza = 0x1076; // 4214
		G158_Grandeza = 0x1078; // 4216
		G159_Grandeza = 0x107A; // 4218
		G160_Grandeza = 0x107C; // 4220
		G161_Grandeza = 0x107E; // 4222
		G162_Grandeza = 0x1080; // 4224
		G163_Grandeza = 0x1082; // 4226
		G164_Grandeza = 0x1084; // 4228
		G165_Grandeza = 0x1086; // 4230
		G166_Grandeza = 0x1088; // 4232
		G167_Grandeza = 0x108A; // 4234
		G168_Grandeza = 0x108C; // 4236
		G169_Grandeza = 0x108E; // 4238
		// Current harmonics start at 4240 = 4000 + 3 × 80, with I1 first.
		G170_Grandeza = 0x1090; // 4240
		G171_Grandeza = 0x1092; // 4242
		G172_Grandeza = 0x1094; // 4244
		G173_Grandeza = 0x1096; // 4246
		G174_Grandeza = 0x1098; // 4248
		G175_Grandeza = 0x109A; // 4250
		G176_Grandeza = 0x109C; // 4252
		G177_Grandeza = 0x109E; // 4254
		G178_Grandeza = 0x10A0; // 4256
		G179_Grandeza = 0x10A2; // 4258
		G180_Grandeza = 0x10A4; // 4260
		G181_Grandeza = 0x10A6; // 4262
		G182_Grandeza = 0x10A8; // 4264
		G183_Grandeza = 0x10AA; // 4266
		G184_Grandeza = 0x10AC; // 4268
		G185_Grandeza = 0x10AE; // 4270
		G186_Grandeza = 0x10B0; // 4272
		G187_Grandeza = 0x10B2; // 4274
		G188_Grandeza = 0x10B4; // 4276
		G189_Grandeza = 0x10B6; // 4278
		G190_Grandeza = 0x10B8; // 4280
		G191_Grandeza = 0x10BA; // 4282
		G192_Grandeza = 0x10BC; // 4284
		G193_Grandeza = 0x10BE; // 4286
		G194_Grandeza = 0x10C0; // 4288
		G195_Grandeza = 0x10C2; // 4290
		G196_Grandeza = 0x10C4; // 4292
		G197_Grandeza = 0x10C6; // 4294
		G198_Grandeza = 0x10C8; // 4296
		G199_Grandeza = 0x10CA; // 4298
		G200_Grandeza = 0x10CC; // 4300
		G201_Grandeza = 0x10CE; // 4302
		G202_Grandeza = 0x10D0; // 4304
		G203_Grandeza = 0x10D2; // 4306
		G204_Grandeza = 0x10D4; // 4308
		G205_Grandeza = 0x10D6; // 4310
		G206_Grandeza = 0x10D8; // 4312
		G207_Grandeza = 0x10DA; // 4314
		G208_Grandeza = 0x10DC; // 4316
		G209_Grandeza = 0x10DE; // 4318
		// I2 run starts at 4320 = 4000 + 4 × 80.
		G210_Grandeza = 0x10E0; // 4320
		G211_Grandeza = 0x10E2; // 4322
		G212_Grandeza = 0x10E4; // 4324
		G213_Grandeza = 0x10E6; // 4326
		G214_Grandeza = 0x10E8; // 4328
		G215_Grandeza = 0x10EA; // 4330
		G216_Grandeza = 0x10EC; // 4332
		G217_Grandeza = 0x10EE; // 4334
		G218_Grandeza = 0x10F0; // 4336
		G219_Grandeza = 0x10F2; // 4338
		G220_Grandeza = 0x10F4; // 4340
		G221_Grandeza = 0x10F6; // 4342
		G222_Grandeza = 0x10F8; // 4344
		G223_Grandeza = 0x10FA; // 4346
		G224_Grandeza = 0x10FC; // 4348
		G225_Grandeza = 0x10FE; // 4350
		G226_Grandeza = 0x1100; // 4352
		G227_Grandeza = 0x1102; // 4354
		G228_Grandeza = 0x1104; // 4356
		G229_Grandeza = 0x1106; // 4358
		G230_Grandeza = 0x1108; // 4360
		G231_Grandeza = 0x110A; // 4362
		G232_Grandeza = 0x110C; // 4364
		G233_Grandeza = 0x110E; // 4366
		G234_Grandeza = 0x1110; // 4368
		G235_Grandeza = 0x1112; // 4370
		G236_Grandeza = 0x1114; // 4372
		G237_Grandeza = 0x1116; // 4374
		G238_Grandeza = 0x1118; // 4376
		G239_Grandeza = 0x111A; // 4378
		G240_Grandeza = 0x111C; // 4380
		G241_Grandeza = 0x111E; // 4382
		G242_Grandeza = 0x1120; // 4384
		G243_Grandeza = 0x1122; // 4386
		G244_Grandeza = 0x1124; // 4388
		G245_Grandeza = 0x1126; // 4390
		G246_Grandeza = 0x1128; // 4392
		G247_Grandeza = 0x112A; // 4394
		G248_Grandeza = 0x112C; // 4396
		G249_Grandeza = 0x112E; // 4398
		// I3 run starts at 4400 = 4000 + 5 × 80.
		G250_Grandeza = 0x1130; // 4400
		G251_Grandeza = 0x1132; // 4402
		G252_Grandeza = 0x1134; // 4404
		G253_Grandeza = 0x1136; // 4406
		G254_Grandeza = 0x1138; // 4408
		G255_Grandeza = 0x113A; // 4410
		G256_Grandeza = 0x113C; // 4412
		G257_Grandeza = 0x113E; // 4414
		G258_Grandeza = 0x1140; // 4416
		G259_Grandeza = 0x1142; // 4418
		G260_Grandeza = 0x1144; // 4420
		G261_Grandeza = 0x1146; // 4422
		G262_Grandeza = 0x1148; // 4424
		G263_Grandeza = 0x114A; // 4426
		G264_Grandeza = 0x114C; // 4428
		G265_Grandeza = 0x114E; // 4430
		G266_Grandeza = 0x1150; // 4432
		G267_Grandeza = 0x1152; // 4434
		G268_Grandeza = 0x1154; // 4436
		G269_Grandeza = 0x1156; // 4438
		G270_Grandeza = 0x1158; // 4440
		G271_Grandeza = 0x115A; // 4442
		G272_Grandeza = 0x115C; // 4444
		G273_Grandeza = 0x115E; // 4446
		G274_Grandeza = 0x1160; // 4448
		G275_Grandeza = 0x1162; // 4450
		G276_Grandeza = 0x1164; // 4452
		G277_Grandeza = 0x1166; // 4454
		G278_Grandeza = 0x1168; // 4456
		G279_Grandeza = 0x116A; // 4458
		G280_Grandeza = 0x116C; // 4460
		G281_Grandeza = 0x116E; // 4462
		G282_Grandeza = 0x1170; // 4464
		G283_Grandeza = 0x1172; // 4466
		G284_Grandeza = 0x1174; // 4468
		G285_Grandeza = 0x1176; // 4470
		G286_Grandeza = 0x1178; // 4472
		G287_Grandeza = 0x117A; // 4474
		G288_Grandeza = 0x117C; // 4476
		// 4478 = 4400 + 2 × 39 closes the I3 run and the harmonic table.
		G289_Grandeza = 0x117E; // 4478
		// Energy and demand codes are written in decimal, 200 to 214 by 2. These are the values
		// IndexToRegister returns for indices 38 to 45 and 298 to 305.
		G290_Grandeza = 200;
		G291_Grandeza = 202;
		G292_Grandeza = 204;
		G293_Grandeza = 206;
		G294_Grandeza = 208;
		G295_Grandeza = 210;
		G296_Grandeza = 212;
		G297_Grandeza = 214;
		// Average codes begin at 0x2328 = 9000 and step by 2 for 35 fields, up to G332.
		G298_Grandeza = 0x2328; // 9000
		G299_Grandeza = 0x232A; // 9002
		G300_Grandeza = 0x232C; // 9004
		G301_Grandeza = 0x232E; // 9006
		G302_Grandeza = 0x2330; // 9008
		G303_Grandeza = 0x2332; // 9010
		G304_Grandeza = 0x2334; // 9012
		G305_Grandeza = 0x2336; // 9014
		G306_Grandeza = 0x2338; // 9016
		G307_Grandeza = 0x233A; // 9018
		G308_Grandeza = 0x233C; // 9020
		G309_Grandeza = 0x233E; // 9022
		G310_Grandeza = 0x2340; // 9024
		G311_Grandeza = 0x2342; // 9026
		G312_Grandeza = 0x2344; // 9028
		G313_Grandeza = 0x2346; // 9030
		G314_Grandeza = 0x2348; // 9032
		G315_Grandeza = 0x234A; // 9034
		G316_Grandeza = 0x234C; // 9036
		G317_Grandeza = 0x234E; // 9038
		G318_Grandeza = 0x2350; // 9040
		G319_Grandeza = 0x2352; // 9042
		G320_Grandeza = 0x2354; // 9044
		G321_Grandeza = 0x2356; // 9046
		G322_Grandeza = 0x2358; // 9048
		G323_Grandeza = 0x235A; // 9050
		G324_Grandeza = 0x235C; // 9052
		G325_Grandeza = 0x235E; // 9054
		G326_Grandeza = 0x2360; // 9056
		G327_Grandeza = 0x2362; // 9058
		G328_Grandeza = 0x2364; // 9060
		G329_Grandeza = 0x2366; // 9062
		G330_Grandeza = 0x2368; // 9064
		G331_Grandeza = 0x236A; // 9066
		// 9068 ends the averages stepped by 2. The next field skips to 9100 and steps by 1, the
		// same spacing as the THD block 3000 to 3011 that those fields average.
		G332_Grandeza = 0x236C; // 9068
		G333_Grandeza = 0x238C; // 9100
		G334_Grandeza = 0x238D; // 9101
		G335_Grandeza = 0x238E; // 9102
		G336_Grandeza = 0x238F; // 9103
		G337_Grandeza = 0x2390; // 9104
		G338_Grandeza = 0x2391; // 9105
		G339_Grandeza = 0x2392; // 9106
		G340_Grandeza = 0x2393; // 9107
		G341_Grandeza = 0x2394; // 9108
		G342_Grandeza = 0x2395; // 9109
		G343_Grandeza = 0x2396; // 9110
		// Last assignment: G344 = 9111 = 3011 + 6100, paired with the last THD code held in G49.
		G344_Grandeza = 0x2397; // 9111
	}
	
	/**
	 * Short label for a code, found by a plain switch on the code value. There is one case for
	 * each value the constructor puts in a G field, including the averages 9000 to 9111. Any other
	 * input, such as 0, 3, 76, 4001 or REG_INI, falls through to default and returns null, so a
	 * caller must check the result before using the string.
	 */
	public String ConfigTitulo(int ByG) {
		// Stays null unless a case below overwrites it; no case assigns an empty string, so null
		// is the only way this method signals an unknown code.
		String Titulo = null;
		switch (ByG) {
		// Cases 2 to 74 follow the instantaneous field order G01 to G37 and match by value, not by
		// field. Changing a field's literal in the constructor leaves this case on the old number,
		// and the new number then gets null.
		case 2:
			Titulo = "U";
			break;
		case 4:
			Titulo = "UFF 1-2";
			break;
		case 6:
			Titulo = "UFF 2-3";
			break;
		case 8:
			Titulo = "UFF 3-1";
			break;
		case 10:
			Titulo = "U1";
			break;
		case 12:
			Titulo = "U2";
			break;
		case 14:
			Titulo = "U3";
			break;
		case 16:
			Titulo = "I";
			break;
		case 18:
			Titulo = "ln";
			break;
		case 20:
			Titulo = "l1";
			break;
		case 22:
			Titulo = "l2";
			break;
		case 24:
			Titulo = "l3";
			break;
		case 26:
			Titulo = "F1";
			break;
		case 28:
			Titulo = "F2";
			break;
		case 30:
			Titulo = "F3";
			break;
		case 32:
			Titulo = "F IEC";
			break;
		case 34:
			Titulo = "P";
			break;
		case 36:
			Titulo = "P1";
			break;
		case 38:
			Titulo = "P2";
			break;
		case 40:
			Titulo = "P3";
			break;
		case 42:
			Titulo = "Q";
			break;
		case 44:
			Titulo = "Q1";
			break;
		case 46:
			Titulo = "Q2";
			break;
		case 48:
			Titulo = "Q3";
			break;
		case 50:
			Titulo = "S";
			break;
		case 52:
			Titulo = "S1";
			break;
		case 54:
			Titulo = "S2";
			break;
		case 56:
			Titulo = "S3";
			break;
		case 58:
			Titulo = "FP";
			break;
		case 60:
			Titulo = "FP1";
			break;
		case 62:
			Titulo = "FP2";
			break;
		case 64:
			Titulo = "FP3";
			break;
		// 66 to 72 are the displacement power factor labels, kept apart from the plain power
		// factor labels at 58 to 64.
		case 66:
			Titulo = "FP-D";
			break;
		case 68:
			Titulo = "FP-D1";
			break;
		case 70:
			Titulo = "FP-D2";
			break;
		case 72:
			Titulo = "FP-D3";
			break;
		// 74 is the last instantaneous code. Its short label abbreviates the unbalance entry,
		// which GetTituloCompleto writes out in full with a percent unit.
		case 74:
			Titulo = "Deseq.";
			break;
		// Energy and demand labels 200 to 214 are written in decimal here but in hex in
		// GetTituloCompleto and RegisterToIndex. The case values are the same integers either way,
		// for example 202 and 0xCA.
		case 200:
			Titulo = "EA+";
			break;
		case 202:
			Titulo = "ER+";
			break;
		case 204:
			Titulo = "EA-";
			break;
		case 206:
			Titulo = "ER-";
			break;
		case 208:
			Titulo = "MDA";
			break;
		case 210:
			Titulo = "DA";
			break;
		case 212:
			Titulo = "MDS";
			break;
		case 214:
			Titulo = "DS";
			break;
			
		// THD codes 3000 to 3005 cover U1, U2, U3, I1, I2 and I3 in that order. 3006 to 3011
		// repeat the same order with the THDA prefix.
		case 0xBB8: //3000
			Titulo = "THD U1";
			break;
		case 0xBB9: //3001
			Titulo = "THD U2";
			break;
		case 0xBBA: //3002
			Titulo = "THD U3";
			break;
		case 0xBBB: //3003
			Titulo = "THD I1";
			break;
		case 0xBBC: //3004
			Titulo = "THD I2";
			break;
		case 0xBBD: //3005
			Titulo = "THD I3";
			break;
		case 0xBBE: //3006
			Titulo = "THDA U1";
			break;
		case 0xBBF: //3007
			Titulo = "THDA U2";
			break;
		case 0xBC0: //3008
			Titulo = "THDA U3";
			break;
		case 0xBC1: //3009
			Titulo = "THDA I1";
			break;
		case 0xBC2: //3010
			Titulo = "THDA I2";
			break;
		case 0xBC3: //3011
			Titulo = "THDA I3";
			break;
			
		// Harmonic labels: in the U1 block the harmonic number is (code − 4000) / 2 + 1, so 4018
		// gives H10 and 4078 gives H40.
		case 0xFA0: //4000
			Titulo = "U1 H1";
			break;
		case 0xFA2: //4002
			Titulo = "U1 H2";
			break;
		case 0xFA4: //4004
			Titulo = "U1 H3";
			break;
		case 0xFA6: //4006
			Titulo = "U1 H4";
			break;
		case 0xFA8: //4008
			Titulo = "U1 H5";
			break;
		case 0xFAA: //4010
			Titulo = "U1 H6";
			break;
		case 0xFAC: //4012
			Titulo = "U1 H7";
			break;
		case 0xFAE: //4014
			Titulo = "U1 H8";
			break;
		case 0xFB0: //4016
			Titulo = "U1 H9";
			break;
		case 0xFB2: //4018
			Titulo = "U1 H10";
			break;
		case 0xFB4: //4020
			Titulo = "U1 H11";
			break;
		case 0xFB6: //4022
			Titulo = "U1 H12";
			break;
		case 0xFB8: //4024
			Titulo = "U1 H13";
			break;
		case 0xFBA: //4026
			Titulo = "U1 H14";
			break;
		case 0xFBC: //4028
			Titulo = "U1 H15";
			break;
		case 0xFBE: //4030
			Titulo = "U1 H16";
			break;
		case 0xFC0: //4032
			Titulo = "U1 H17";
			break;
		case 0xFC2: //4034
			Titulo = "U1 H18";
			break;
		case 0xFC4: //4036
			Titulo = "U1 H19";
			break;
		case 0xFC6: //4038
			Titulo = "U1 H20";
			break;
		case 0xFC8: //4040
			Titulo = "U1 H21";
			break;
		case 0xFCA: //4042
			Titulo = "U1 H22";
			break;
		case 0xFCC: //4044
			Titulo = "U1 H23";
			break;
		case 0xFCE: //4046
			Titulo = "U1 H24";
			break;
		case 0xFD0: //4048
			Titulo = "U1 H25";
			break;
		case 0xFD2: //4050
			Titulo = "U1 H26";
			break;
		case 0xFD4: //4052
			Titulo = "U1 H27";
			break;
		case 0xFD6: //4054
			Titulo = "U1 H28";
			break;
		case 0xFD8: //4056
			Titulo = "U1 H29";
			break;
		case 0xFDA: //4058
			Titulo = "U1 H30";
			break;
		case 0xFDC: //4060
			Titulo = "U1 H31";
			break;
		case 0xFDE: //4062
			Titulo = "U1 H32";
			break;
		case 0xFE0: //4064
			Titulo = "U1 H33";
			break;
		case 0xFE2: //4066
			Titulo = "U1 H34";
			break;
		case 0xFE4: //4068
			Titulo = "U1 H35";
			break;
		case 0xFE6: //4070
			Titulo = "U1 H36";
			break;
		case 0xFE8: //4072
			Titulo = "U1 H37";
			break;
		case 0xFEA: //4074
			Titulo = "U1 H38";
			break;
		case 0xFEC: //4076
			Titulo = "U1 H39";
			break;
		case 0xFEE: //4078
			Titulo = "U1 H40";
			break;
			
		// U2 block, 4080 to 4158: harmonic = (code − 4080) / 2 + 1, so 4098 is H10.
		case 0xFF0: //4080
			Titulo = "U2 H1";
			break;
		case 0xFF2: //4082
			Titulo = "U2 H2";
			break;
		case 0xFF4: //4084
			Titulo = "U2 H3";
			break;
		case 0xFF6: //4086
			Titulo = "U2 H4";
			break;
		case 0xFF8: //4088
			Titulo = "U2 H5";
			break;
		case 0xFFA: //4090
			Titulo = "U2 H6";
			break;
		case 0xFFC: //4092
			Titulo = "U2 H7";
			break;
		case 0xFFE: //4094
			Titulo = "U2 H8";
			break;
		case 0x1000: //4096
			Titulo = "U2 H9";
			break;
		case 0x1002: //4098
			Titulo = "U2 H10";
			break;
		case 0x1004: //4100
			Titulo = "U2 H11";
			break;
		case 0x1006: //4102
			Titulo = "U2 H12";
			break;
		case 0x1008: //4104
			Titulo = "U2 H13";
			break;
		case 0x100A: //4106
			Titulo = "U2 H14";
			break;
		case 0x100C: //4108
			Titulo = "U2 H15";
			break;
		case 0x100E: //4110
			Titulo = "U2 H16";
			break;
		case 0x1010: //4112
			Titulo = "U2 H17";
			break;
		case 0x1012: //4114
			Titulo = "U2 H18";
			break;
		case 0x1014: //4116
			Titulo = "U2 H19";
			break;
		case 0x1016: //4118
			Titulo = "U2 H20";
			break;
		case 0x1018: //4120
			Titulo = "U2 H21";
			break;
		case 0x101A: //4122
			Titulo = "U2 H22";
			break;
		case 0x101C: //4124
			Titulo = "U2 H23";
			break;
		case 0x101E: //4126
			Titulo = "U2 H24";
			break;
		case 0x1020: //4128
			Titulo = "U2 H25";
			break;
		case 0x1022: //4130
			Titulo = "U2 H26";
			break;
		case 0x1024: //4132
			Titulo = "U2 H27";
			break;
		case 0x1026: //4134
			Titulo = "U2 H28";
			break;
		case 0x1028: //4136
			Titulo = "U2 H29";
			break;
		case 0x102A: //4138
			Titulo = "U2 H30";
			break;
		case 0x102C: //4140
			Titulo = "U2 H31";
			break;
		case 0x102E: //4142
			Titulo = "U2 H32";
			break;
		case 0x1030: //4144
			Titulo = "U2 H33";
			break;
		case 0x1032: //4146
			Titulo = "U2 H34";
			break;
		case 0x1034: //4148
			Titulo = "U2 H35";
			break;
		case 0x1036: //4150
			Titulo = "U2 H36";
			break;
		case 0x1038: //4152
			Titulo = "U2 H37";
			break;
		case 0x103A: //4154
			Titulo = "U2 H38";
			break;
		case 0x103C: //4156
			Titulo = "U2 H39";
			break;
		case 0x103E: //4158
			Titulo = "U2 H40";
			break;	
		// U3 block from 4160: 4200 gives (4200 − 4160) / 2 + 1 = H21, matching the case below.
		case 0x1040: //4160
			Titulo = "U3 H1";
			break;
		case 0x1042: //4162
			Titulo = "U3 H2";
			break;
		case 0x1044: //4164
			Titulo = "U3 H3";
			break;
		case 0x1046: //4166
			Titulo = "U3 H4";
			break;
		case 0x1048: //4168
			Titulo = "U3 H5";
			break;
		case 0x104A: //4170
			Titulo = "U3 H6";
			break;
		case 0x104C: //4172
			Titulo = "U3 H7";
			break;
		case 0x104E: //4174
			Titulo = "U3 H8";
			break;
		case 0x1050: //4176
			Titulo = "U3 H9";
			break;
		case 0x1052: //4178
			Titulo = "U3 H10";
			break;
		case 0x1054: //4180
			Titulo = "U3 H11";
			break;
		case 0x1056: //4182
			Titulo = "U3 H12";
			break;
		case 0x1058: //4184
			Titulo = "U3 H13";
			break;
		case 0x105A: //4186
			Titulo = "U3 H14";
			break;
		case 0x105C: //4188
			Titulo = "U3 H15";
			break;
		case 0x105E: //4190
			Titulo = "U3 H16";
			break;
		case 0x1060: //4192
			Titulo = "U3 H17";
			break;
		case 0x1062: //4194
			Titulo = "U3 H18";
			break;
		case 0x1064: //4196
			Titulo = "U3 H19";
			break;
		case 0x1066: //4198
			Titulo = "U3 H20";
			break;
		case 0x1068: //4200
			Titulo = "U3 H21";
			break;
		case 0x106A: //4202
			Titulo = "U3 H22";
			break;
		case 0x106C: //4204
			Titulo = "U3 H23";
			break;
		case 0x106E: //4206
			Titulo = "U3 H24";
			break;
		case 0x1070: //4208
			Titulo = "U3 H25";
			break;
		case 0x1072: //4210
			Titulo = "U3 H26";
			break;
		case 0x1074: //4212
			Titulo = "U3 H27";
			break;
		case 0x1076: //4214
			Titulo = "U3 H28";
			break;
		case 0x1078: //4216
			Titulo = "U3 H29";
			break;
		case 0x107A: //4218
			Titulo = "U3 H30";
			break;
		case 0x107C: //4220
			Titulo = "U3 H31";
			break;
		case 0x107E: //4222
			Titulo = "U3 H32";
			break;
		case 0x1080: //4224
			Titulo = "U3 H33";
			break;
		case 0x1082: //4226
			Titulo = "U3 H34";
			break;
		case 0x1084: //4228
			Titulo = "U3 H35";
			break;
		case 0x1086: //4230
			Titulo = "U3 H36";
			break;
		case 0x1088: //4232
			Titulo = "U3 H37";
			break;
		case 0x108A: //4234
			Titulo = "U3 H38";
			break;
		case 0x108C: //4236
			Titulo = "U3 H39";
			break;
		case 0x108E: //4238
			Titulo = "U3 H40";
			break;
		// Current harmonics begin at 4240 with I1. The block ends at 4318, which is (4318 − 4240)
		// / 2 + 1 = H40.
		case 0x1090: //4240
			Titulo = "I1 H1";
			break;
		case 0x1092: //4242
			Titulo = "I1 H2";
			break;
		case 0x1094: //4244
			Titulo = "I1 H3";
			break;
		case 0x1096: //4246
			Titulo = "I1 H4";
			break;
		case 0x1098: //4248
			Titulo = "I1 H5";
			break;
		case 0x109A: //4250
			Titulo = "I1 H6";
			break;
		case 0x109C: //4252
			Titulo = "I1 H7";
			break;
		case 0x109E: //4254
			Titulo = "I1 H8";
			break;
		case 0x10A0: //4256
			Titulo = "I1 H9";
			break;
		case 0x10A2: //4258
			Titulo = "I1 H10";
			break;
		case 0x10A4: //4260
			Titulo = "I1 H11";
			break;
		case 0x10A6: //4262
			Titulo = "I1 H12";
			break;
		case 0x10A8: //4264
			Titulo = "I1 H13";
			break;
		case 0x10AA: //4266
			Titulo = "I1 H14";
			break;
		case 0x10AC: //4268
			Titulo = "I1 H15";
			break;
		case 0x10AE: //4270
			Titulo = "I1 H16";
			break;
		case 0x10B0: //4272
			Titulo = "I1 H17";
			break;
		case 0x10B2: //4274
			Titulo = "I1 H18";
			break;
		case 0x10B4: //4276
			Titulo = "I1 H19";
			break;
		case 0x10B6: //4278
			Titulo = "I1 H20";
			break;
		case 0x10B8: //4280
			Titulo = "I1 H21";
			break;
		case 0x10BA: //4282
			Titulo = "I1 H22";
			break;
		case 0x10BC: //4284
			Titulo = "I1 H23";
			break;
		case 0x10BE: //4286
			Titulo = "I1 H24";
			break;
		case 0x10C0: //4288
			Titulo = "I1 H25";
			break;
		case 0x10C2: //4290
			Titulo = "I1 H26";
			break;
		case 0x10C4: //4292
			Titulo = "I1 H27";
			break;
		case 0x10C6: //4294
			Titulo = "I1 H28";
			break;
		case 0x10C8: //4296
			Titulo = "I1 H29";
			break;
		case 0x10CA: //4298
			Titulo = "I1 H30";
			break;
		case 0x10CC: //4300
			Titulo = "I1 H31";
			break;
		case 0x10CE: //4302
			Titulo = "I1 H32";
			break;
		case 0x10D0: //4304
			Titulo = "I1 H33";
			break;
		case 0x10D2: //4306
			Titulo = "I1 H34";
			break;
		case 0x10D4: //4308
			Titulo = "I1 H35";
			break;
		case 0x10D6: //4310
			Titulo = "I1 H36";
			break;
		case 0x10D8: //4312
			Titulo = "I1 H37";
			break;
		case 0x10DA: //4314
			Titulo = "I1 H38";
			break;
		case 0x10DC: //4316
			Titulo = "I1 H39";
			break;
		case 0x10DE: //4318
			Titulo = "I1 H40";
			break;			
		// I2 block, 4320 to 4398: (4338 − 4320) / 2 + 1 = 10, so 4338 is H10.
		case 0x10E0: //4320
			Titulo = "I2 H1";
			break;	
		case 0x10E2: //4322
			Titulo = "I2 H2\t";
			break;
		case 0x10E4: //4324
			Titulo = "I2 H3\t";
			break;
		case 0x10E6: //4326
			Titulo = "I2 H4\t";
			break;
		case 0x10E8: //4328
			Titulo = "I2 H5\t";
			break;
		case 0x10EA: //4330
			Titulo = "I2 H6\t";
			break;
		case 0x10EC: //4332
			Titulo = "I2 H7\t";
			break;
		case 0x10EE: //4334
			Titulo = "I2 H8\t";
			break;
		case 0x10F0: //4336
			Titulo = "I2 H9\t";
			break;
		case 0x10F2: //4338
			Titulo = "I2 H10";
			break;
		case 0x10F4: //4340
			Titulo = "I2 H11";
			break;
		case 0x10F6: //4342
			Titulo = "I2 H12";
			break;
		case 0x10F8: //4344
			Titulo = "I2 H13";
			break;
		case 0x10FA: //4346
			Titulo = "I2 H14";
			break;
		case 0x10FC: //4348
			Titulo = "I2 H15";
			break;
		case 0x10FE: //4350
			Titulo = "I2 H16";
			break;
		case 0x1100: //4352
			Titulo = "I2 H17";
			break;
		case 0x1102: //4354
			Titulo = "I2 H18";
			break;
		case 0x1104: //4356
			Titulo = "I2 H19";
			break;
		case 0x1106: //4358
			Titulo = "I2 H20";
			break;
		case 0x1108: //4360
			Titulo = "I2 H21";
			break;
		case 0x110A: //4362
			Titulo = "I2 H22";
			break;
		case 0x110C: //4364
			Titulo = "I2 H23";
			break;
		case 0x110E: //4366
			Titulo = "I2 H24";
			break;
		case 0x1110: //4368
			Titulo = "I2 H25";
			break;
		case 0x1112: //4370
			Titulo = "I2 H26";
			break;
		case 0x1114: //4372
			Titulo = "I2 H27";
			break;
		case 0x1116: //4374
			Titulo = "I2 H28";
			break;
		case 0x1118: //4376
			Titulo = "I2 H29";
			break;
		case 0x111A: //4378
			Titulo = "I2 H30";
			break;
		case 0x111C: //4380
			Titulo = "I2 H31";
			break;
		case 0x111E: //4382
			Titulo = "I2 H32";
			break;
		case 0x1120: //4384
			Titulo = "I2 H33";
			break;
		case 0x1122: //4386
			Titulo = "I2 H34";
			break;
		case 0x1124: //4388
			Titulo = "I2 H35";
			break;
		case 0x1126: //4390
			Titulo = "I2 H36";
			break;
		case 0x1128: //4392
			Titulo = "I2 H37";
			break;
		case 0x112A: //4394
			Titulo = "I2 H38";
			break;
		case 0x112C: //4396
			Titulo = "I2 H39";
			break;
		case 0x112E: //4398
			Titulo = "I2 H40";
			break;	
		// I3 block, 4400 to 4478. The last case, 4478, is (4478 − 4400) / 2 + 1 = H40.
		case 0x1130: //4400
			Titulo = "I3 H1\t";
			break;
		case 0x1132: //4402
			Titulo = "I3 H2\t";
			break;
		case 0x1134: //4404
			Titulo = "I3 H3\t";
			break;
		case 0x1136: //4406
			Titulo = "I3 H4\t";
			break;
		case 0x1138: //4408
			Titulo = "I3 H5\t";
			break;
		case 0x113A: //4410
			Titulo = "I3 H6\t";
			break;
		case 0x113C: //4412
			Titulo = "I3 H7\t";
			break;
		case 0x113E: //4414
			Titulo = "I3 H8\t";
			break;
		case 0x1140: //4416
			Titulo = "I3 H9\t";
			break;
		case 0x1142: //4418
			Titulo = "I3 H10";
			break;
		case 0x1144: //4420
			Titulo = "I3 H11";
			break;
		case 0x1146: //4422
			Titulo = "I3 H12";
			break;
		case 0x1148: //4424
			Titulo = "I3 H13";
			break;
		case 0x114A: //4426
			Titulo = "I3 H14";
			break;
		case 0x114C: //4428
			Titulo = "I3 H15";
			break;
		case 0x114E: //4430
			Titulo = "I3 H16";
			break;
		case 0x1150: //4432
			Titulo = "I3 H17";
			break;
		case 0x1152: //4434
			Titulo = "I3 H18";
			break;
		case 0x1154: //4436
			Titulo = "I3 H19";
			break;
		case 0x1156: //4438
			Titulo = "I3 H20";
			break;
		case 0x1158: //4440
			Titulo = "I3 H21";
			break;
		case 0x115A: //4442
			Titulo = "I3 H22";
			break;
		case 0x115C: //4444
			Titulo = "I3 H23";
			break;
		case 0x115E: //4446
			Titulo = "I3 H24";
			break;
		case 0x1160: //4448
			Titulo = "I3 H25";
			break;
		case 0x1162: //4450
			Titulo = "I3 H26";
			break;
		case 0x1164: //4452
			Titulo = "I3 H27";
			break;
		case 0x1166: //4454
			Titulo = "I3 H28";
			break;
		case 0x1168: //4456
			Titulo = "I3 H29";
			break;
		case 0x116A: //4458
			Titulo = "I3 H30";
			break;
		case 0x116C: //4460
			Titulo = "I3 H31";
			break;
		case 0x116E: //4462
			Titulo = "I3 H32";
			break;
		case 0x1170: //4464
			Titulo = "I3 H33";
			break;
		case 0x1172: //4466
			Titulo = "I3 H34";
			break;
		case 0x1174: //4468
			Titulo = "I3 H35";
			break;
		case 0x1176: //4470
			Titulo = "I3 H36";
			break;
		case 0x1178: //4472
			Titulo = "I3 H37";
			break;
		case 0x117A: //4474
			Titulo = "I3 H38";
			break;
		case 0x117C: //4476
			Titulo = "I3 H39";
			break;
		case 0x117E: //4478
			Titulo = "I3 H40";
			break;				
		// Average labels reuse the instantaneous short names with 'Média' appended. Here the
		// three-phase totals are spelled P0, Q0, S0 and FP0, while the instantaneous short labels
		// for the same quantities are P, Q, S and FP.
		case 0x2328: //9000
			Titulo = "U Média";
			break;
		case 0x232A: //9002
			Titulo = "U1-2 Média";
			break;
		case 0x232C: //9004
			Titulo = "U2-3 Média";
			break;
		case 0x232E: //9006
			Titulo = "U3-1 Média";
			break;
		case 0x2330: //9008
			Titulo = "U1 Média";
			break;
		case 0x2332: //9010
			Titulo = "U2 Média";
			break;
		case 0x2334: //9012
			Titulo = "U3 Média";
			break;
		case 0x2336: //9014
			Titulo = "I Média";
			break;
		case 0x2338: //9016
			Titulo = "In Média";
			break;
		case 0x233A: //9018
			Titulo = "I1 Média";
			break;
		case 0x233C: //9020
			Titulo = "I2 Média";
			break;
		case 0x233E: //9022
			Titulo = "I3 Média";
			break;
		case 0x2340: //9024
			Titulo = "F1 Média";
			break;
		case 0x2342: //9026
			Titulo = "F2 Média";
			break;
		case 0x2344: //9028
			Titulo = "F3 Média";
			break;
		case 0x2346: // 9030
			Titulo = "P0 Média";
			break;
		case 0x2348: //9032
			Titulo = "P1 Média";
			break;
		case 0x234A: //9034
			Titulo = "P2 Média";
			break;
		case 0x234C: // 9036
			Titulo = "P3 Média";
			break;
		case 0x234E: // 9038
			Titulo = "Q0 Média";
			break;
		case 0x2350: // 9040
			Titulo = "Q1 Média";
			break;
		case 0x2352: // 9042
			Titulo = "Q2 Média";
			break;
		case 0x2354: // 9044
			Titulo = "Q3 Média";
			break;
		case 0x2356: // 9046
			Titulo = "S0 Média";
			break;
		case 0x2358: // 9048
			Titulo = "S1 Média";
			break;
		case 0x235A: // 9050
			Titulo = "S2 Média";
			break;
		case 0x235C: // 9052
			Titulo = "S3 Média";
			break;
		case 0x235E: // 9054
			Titulo = "FP0 Média";
			break;
		case 0x2360: // 9056
			Titulo = "FP1 Média";
			break;
		case 0x2362: //9058
			Titulo = "FP2 Média";
			break;
		case 0x2364: // 9060
			Titulo = "FP3 Média";
			break;
		case 0x2366: // 9062
			Titulo = "FPD0 Média";
			break;
		case 0x2368: // 9064
			Titulo = "FPD1 Média";
			break;
		case 0x236A: // 9066
			Titulo = "FPD2 Média";
			break;
		case 0x236C: // 9068
			Titulo = "FPD3 Média";
			break;
		// Averages of the twelve THD codes, each 6100 above its instantaneous code, so 9100 pairs
		// with 3000 (THD U1) and 9106 with 3006 (THDA U1).
		case 0x238C: // 9100
			Titulo = "THD U1 Média";
			break;
		case 0x238D: // 9101
			Titulo = "THD U2 Média";
			break;
		case 0x238E: // 9102
			Titulo = "THD U3 Média";
			break;
		case 0x238F: // 9103
			Titulo = "THD I1 Média";
			break;
		case 0x2390: // 9104
			Titulo = "THD I2 Média";
			break;
		case 0x2391: // 9105
			Titulo = "THD I3 Média";
			break;
		case 0x2392: // 9106
			Titulo = "THD-A U1 Média";
			break;
		case 0x2393: // 9107
			Titulo = "THD-A U2 Média";
			break;
		case 0x2394: // 9108
			Titulo = "THD-A U3 Média";
			break;
		case 0x2395: // 9109
			Titulo = "THD-A I1 Média";
			break;
		case 0x2396: // 9110
			Titulo = "THD-A I2 Média";
			break;
		case 0x2397: // 9111
			Titulo = "THD-A I3 Média";
			break;
		// Unknown codes land here and leave Titulo null; the default branch has no statements.
		default:
		}
		// Returns a string literal for a known code, so each call for the same code gets the same
		// interned String, or null for any other code.
		return Titulo;
	}
	
	/**
	 * Long label for a code. For most quantities each label reads as 'symbol: description (unit)'.
	 * It accepts exactly the same codes as ConfigTitulo and, like it, returns null for anything
	 * else, so one code value can be passed to both methods to get a short and a long form of the
	 * same label.
	 */
	public String GetTituloCompleto(int ByG) {
		String Titulo = null;
		switch (ByG) {
		// Grandezas Instantâneas
		case 2: //2
			// Instantaneous labels 2 to 74: the text before the colon is the symbol, and the
			// bracket at the end holds the unit, volts for this first group of seven.
			Titulo = "U: Tensão Trifásica (V)";
			break;
		case 4: //4
			Titulo = "U12: Tensão Fase-Fase 1-2 (V)";
			break;
		case 6: //6
			Titulo = "U23: Tensão Fase-Fase 2-3 (V)";
			break;
		case 8: //8
			Titulo = "U31: Tensão Fase-Fase 3-1 (V)";
			break;
		case 10: //10
			Titulo = "U1: Tensão Fase 1 (V)";
			break;
		case 12: //12
			Titulo = "U2: Tensão Fase 2 (V)";
			break;
		case 14: //14
			Titulo = "U3: Tensão Fase 3 (V)";
			break;
		case 16: //16
			Titulo = "I0: Corrente Trifásica (A)";
			break;
		case 18: //18
			Titulo = "In: Corrente de Neutro (A)";
			break;
		case 20: //20
			Titulo = "I1: Corrente Linha 1 (A)";
			break;
		case 22: //22
			Titulo = "I2: Corrente Linha 2 (A)";
			break;
		case 24: //24
			Titulo = "I3: Corrente Linha 3 (A)";
			break;
		case 26: //26
			Titulo = "F1: Frequência Linha 1 (Hz)";
			break;
		case 28: //28
			Titulo = "F2: Frequência Linha 2 (Hz)";
			break;
		case 30: //30
			Titulo = "F3: Frequência Linha 3 (Hz)";
			break;
		case 32: //32
			Titulo = "F IEC: Frequência IEC 10 segundos (Hz)";
			break;
		case 34: //34
			Titulo = "P0: Potência Ativa Trifásica (W)";
			break;
		case 36: //36
			Titulo = "P1: Potência Ativa Linha 1 (W)";
			break;
		case 38: //38
			Titulo = "P2: Potência Ativa Linha 2 (W)";
			break;
		case 40: //40
			Titulo = "P3: Potência Ativa Linha 3 (W)";
			break;
		case 42: //42
			Titulo = "Q0: Potência Reativa Trifásica (VAr)";
			break;
		case 44: //44
			Titulo = "Q1: Potência Reativa Linha 1 (VAr)";
			break;
		case 46: //46
			Titulo = "Q2: Potência Reativa Linha 2 (VAr)";
			break;
		case 48: //48
			Titulo = "Q3: Potência Reativa Linha 3 (VAr)";
			break;
		case 50: //50
			Titulo = "S0: Potência Aparente Trifásica (VA)";
			break;
		case 52: //52
			Titulo = "S1: Potência Aparente Linha 1 (VA)";
			break;
		case 54: //54
			Titulo = "S2: Potência Aparente Linha 2 (VA)";
			break;
		case 56: //56
			Titulo = "S3: Potência Aparente Linha 3 (VA)";
			break;
		case 58: //58
			// Labels 58 to 72 are the only instantaneous labels with no bracketed unit.
			Titulo = "FP0: Fator de Potência Trifásico";
			break;
		case 60: //60
			Titulo = "FP1: Fator de Potência Linha 1";
			break;
		case 62: //62
			Titulo = "FP2: Fator de Potência Linha 2";
			break;
		case 64: //64
			Titulo = "FP3: Fator de Potência Linha 3";
			break;
		case 66: //66
			Titulo = "FP0D: Fator de Potência de Deslocamento Trifásico";
			break;
		case 68: //68
			Titulo = "FP1D: Fator de Potência de Deslocamento Linha 1";
			break;
		case 70: //70
			Titulo = "FP2D: Fator de Potência de Deslocamento Linha 2";
			break;
		case 72: //72
			Titulo = "FP3D: Fator de Potência de Deslocamento Linha 3";
			break;
		case 74: //74
			// Code 74 is labelled K with a percent unit; the short label for the same code is
			// 'Deseq.'.
			Titulo = "K: Desequilíbrio de Tensão (%)";
			break;
			
			//Grandezas do Elemento Energia
		case 200: //200
			// Energy and demand labels 200 to 214 end without a bracketed unit, unlike most of the
			// instantaneous labels above.
			Titulo = "EA+ : Energia Ativa Positiva";
			break;
		// Written as 0xCA, the same integer 202 that ConfigTitulo matches in decimal; the trailing
		// notes give both forms.
		case 0xCA: //0xCA //202
			Titulo = "ER+ : Energia Reativa Positiva";
			break;
		case 0xCC: //0xCC //204
			Titulo = "EA- : Energia Ativa Negativa";
			break;
		case 0xCE: //0xCE // 206
			Titulo = "ER- : Energia Reativa Negativa";
			break;
		case 0xD0: //0xD0 // 208
			Titulo = "MDA : Máxima Demanda Ativa";
			break;
		case 0xD2: //0xD2 // 210
			Titulo = "DA : Demanda Ativa";
			break;
		case 0xD4: //0xD4 // 212
			Titulo = "MDS : Máxima Demanda Aparente";
			break;
		case 0xD6: //0xD6 // 214
			Titulo = "DS : Demanda Aparente";
			break;
			
			// Grandezas das Harmônicas Totais
		case 0xBB8: //3000
			// THD labels carry a percent unit. 3006 to 3011 describe THD by grouping, shortened to
			// THD_A here and to THDA in ConfigTitulo.
			Titulo = "THD U1: Distorção Harmônica Total Tensão Linha 1 (%)";
			break;
		case 0xBB9: //3001
			Titulo = "THD U2: Distorção Harmônica Total Tensão Linha 2 (%)";
			break;
		case 0xBBA: //3002
			Titulo = "THD U3: Distorção Harmônica Total Tensão Linha 3 (%)";
			break;
		case 0xBBB: //3003
			Titulo = "THD I1: Distorção Harmônica Total Corrente Linha 1 (%)";
			break;
		case 0xBBC: //3004
			Titulo = "THD I2: Distorção Harmônica Total Corrente Linha 2 (%)";
			break;
		case 0xBBD: //3005
			Titulo = "THD I3: Distorção Harmônica Total Corrente Linha 3 (%)";
			break;
		case 0xBBE: //3006
			Titulo = "THD_A U1: Distorção Harmônica Total por Agrupamento Tensão Linha 1 (%)";
			break;
		case 0xBBF: //3007
			Titulo = "THD_A U2: Distorção Harmônica Total por Agrupamento Tensão Linha 2 (%)";
			break;
		case 0xBC0: //3008
			Titulo = "THD_A U3: Distorção Harmônica Total por Agrupamento Tensão Linha 3 (%)";
			break;
		case 0xBC1: //3009
			Titulo = "THD_A I1: Distorção Harmônica Total por Agrupamento Corrente Linha 1 (%)";
			break;
		case 0xBC2: //3010
			Titulo = "THD_A I2: Distorção Harmônica Total por Agrupamento Corrente Linha 2 (%)";
			break;
		case 0xBC3: //3011
			Titulo = "THD_A I3: Distorção Harmônica Total por Agrupamento Corrente Linha 3 (%)";
			break;
			
			// Grandezas das Harmônicas de Tensão da Fase 1
		case 0xFA0: //4000
			// Each harmonic label from 4000 to 4478 ends with (%). The harmonic number in the text
			// is (code − block start) / 2 + 1 for the block starts 4000, 4080, 4160, 4240, 4320
			// and 4400.
			Titulo = "U1 H1: Harmônica 1 Fase U1 (%)";
			break;
		case 0xFA2: //4002
			Titulo = "U1 H2: Harmônica 2 Fase U1 (%)";
			break;
		case 0xFA4: //4004
			Titulo = "U1 H3: Harmônica 3 Fase U1 (%)";
			break;
		case 0xFA6: //4006
			Titulo = "U1 H4: Harmônica 4 Fase U1 (%)";
			break;
		case 0xFA8: //4008
			Titulo = "U1 H5: Harmônica 5 Fase U1 (%)";
			break;
		case 0xFAA: //4010
			Titulo = "U1 H6: Harmônica 6 Fase U1 (%)";
			break;
		case 0xFAC: //4012
			Titulo = "U1 H7: Harmônica 7 Fase U1 (%)";
			break;
		case 0xFAE: //4014
			Titulo = "U1 H8: Harmônica 8 Fase U1 (%)";
			break;
		case 0xFB0: //4016
			Titulo = "U1 H9: Harmônica 9 Fase U1 (%)";
			break;
		case 0xFB2: //4018
			Titulo = "U1 H10: Harmônica 10 Fase U1 (%)";
			break;
		case 0xFB4: //4020
			Titulo = "U1 H11: Harmônica 11 Fase U1 (%)";
			break;
		case 0xFB6: //4022
			Titulo = "U1 H12: Harmônica 12 Fase U1 (%)";
			break;
		case 0xFB8: //4024
			Titulo = "U1 H13: Harmônica 13 Fase U1 (%)";
			break;
		case 0xFBA: //4026
			Titulo = "U1 H14: Harmônica 14 Fase U1 (%)";
			break;
		case 0xFBC: //4028
			Titulo = "U1 H15: Harmônica 15 Fase U1 (%)";
			break;
		case 0xFBE: //4030
			Titulo = "U1 H16: Harmônica 16 Fase U1 (%)";
			break;
		case 0xFC0: //4032
			Titulo = "U1 H17: Harmônica 17 Fase U1 (%)";
			break;
		case 0xFC2: //4034
			Titulo = "U1 H18: Harmônica 18 Fase U1 (%)";
			break;
		case 0xFC4: //4036
			Titulo = "U1 H19: Harmônica 19 Fase U1 (%)";
			break;
		case 0xFC6: //4038
			Titulo = "U1 H20: Harmônica 20 Fase U1 (%)";
			break;
		case 0xFC8: //4040
			Titulo = "U1 H21: Harmônica 21 Fase U1 (%)";
			break;
		case 0xFCA: //4042
			Titulo = "U1 H22: Harmônica 22 Fase U1 (%)";
			break;
		case 0xFCC: //4044
			Titulo = "U1 H23: Harmônica 23 Fase U1 (%)";
			break;
		case 0xFCE: //4046
			Titulo = "U1 H24: Harmônica 24 Fase U1 (%)";
			break;
		case 0xFD0: //4048
			Titulo = "U1 H25: Harmônica 25 Fase U1 (%)";
			break;
		case 0xFD2: //4050
			Titulo = "U1 H26: Harmônica 26 Fase U1 (%)";
			break;
		case 0xFD4: //4052
			Titulo = "U1 H27: Harmônica 27 Fase U1 (%)";
			break;
		case 0xFD6: //4054
			Titulo = "U1 H28: Harmônica 28 Fase U1 (%)";
			break;
		case 0xFD8: //4056
			Titulo = "U1 H29: Harmônica 29 Fase U1 (%)";
			break;
		case 0xFDA: //4058
			Titulo = "U1 H30: Harmônica 30 Fase U1 (%)";
			break;
		case 0xFDC: //4060
			Titulo = "U1 H31: Harmônica 31 Fase U1 (%)";
			break;
		case 0xFDE: //4062
			Titulo = "U1 H32: Harmônica 32 Fase U1 (%)";
			break;
		case 0xFE0: //4064
			Titulo = "U1 H33: Harmônica 33 Fase U1 (%)";
			break;
		case 0xFE2: //4066
			Titulo = "U1 H34: Harmônica 34 Fase U1 (%)";
			break;
		case 0xFE4: //4068
			Titulo = "U1 H35: Harmônica 35 Fase U1 (%)";
			break;
		case 0xFE6: //4070
			Titulo = "U1 H36: Harmônica 36 Fase U1 (%)";
			break;
		case 0xFE8: //4072
			Titulo = "U1 H37: Harmônica 37 Fase U1 (%)";
			break;
		case 0xFEA: //4074
			Titulo = "U1 H38: Harmônica 38 Fase U1 (%)";
			break;
		case 0xFEC: //4076
			Titulo = "U1 H39: Harmônica 39 Fase U1 (%)";
			break;
		case 0xFEE: //4078
			Titulo = "U1 H40: Harmônica 40 Fase U1 (%)";
			break;
			
			// Grandezas das Harmônicas de Tensão da Fase 2
		case 0xFF0: //4080
			// U2 harmonic block starts at 4080, right after U1 ends at 4078.
			Titulo = "U2 H1: Harmônica 1 Fase U2 (%)";
			break;
		case 0xFF2: //4082
			Titulo = "U2 H2: Harmônica 2 Fase U2 (%)";
			break;
		case 0xFF4: //4084
			Titulo = "U2 H3: Harmônica 3 Fase U2 (%)";
			break;
		case 0xFF6: //4086
			Titulo = "U2 H4: Harmônica 4 Fase U2 (%)";
			break;
		case 0xFF8: //4088
			Titulo = "U2 H5: Harmônica 5 Fase U2 (%)";
			break;
		case 0xFFA: //4090
			Titulo = "U2 H6: Harmônica 6 Fase U2 (%)";
			break;
		case 0xFFC: //4092
			Titulo = "U2 H7: Harmônica 7 Fase U2 (%)";
			break;
		case 0xFFE: //4094
			Titulo = "U2 H8: Harmônica 8 Fase U2 (%)";
			break;
		case 0x1000: //4096
			Titulo = "U2 H9: Harmônica 9 Fase U2 (%)";
			break;
		case 0x1002: //4098
			Titulo = "U2 H10: Harmônica 10 Fase U2 (%)";
			break;
		case 0x1004: //4100
			Titulo = "U2 H11: Harmônica 11 Fase U2 (%)";
			break;
		case 0x1006: //4102
			Titulo = "U2 H12: Harmônica 12 Fase U2 (%)";
			break;
		case 0x1008: //4104
			Titulo = "U2 H13: Harmônica 13 Fase U2 (%)";
			break;
		case 0x100A: //4106
			Titulo = "U2 H14: Harmônica 14 Fase U2 (%)";
			break;
		case 0x100C: //4108
			Titulo = "U2 H15: Harmônica 15 Fase U2 (%)";
			break;
		case 0x100E: //4110
			Titulo = "U2 H16: Harmônica 16 Fase U2 (%)";
			break;
		case 0x1010: //4112
			Titulo = "U2 H17: Harmônica 17 Fase U2 (%)";
			break;
		case 0x1012: //4114
			Titulo = "U2 H18: Harmônica 18 Fase U2 (%)";
			break;
		case 0x1014: //4116
			Titulo = "U2 H19: Harmônica 19 Fase U2 (%)";
			break;
		case 0x1016: //4118
			Titulo = "U2 H20: Harmônica 20 Fase U2 (%)";
			break;
		case 0x1018: //4120
			Titulo = "U2 H21: Harmônica 21 Fase U2 (%)";
			break;
		case 0x101A: //4122
			Titulo = "U2 H22: Harmônica 22 Fase U2 (%)";
			break;
		case 0x101C: //4124
			Titulo = "U2 H23: Harmônica 23 Fase U2 (%)";
			break;
		case 0x101E: //4126
			Titulo = "U2 H24: Harmônica 24 Fase U2 (%)";
			break;
		case 0x1020: //4128
			Titulo = "U2 H25: Harmônica 25 Fase U2 (%)";
			break;
		case 0x1022: //4130
			Titulo = "U2 H26: Harmônica 26 Fase U2 (%)";
			break;
		case 0x1024: //4132
			Titulo = "U2 H27: Harmônica 27 Fase U2 (%)";
			break;
		case 0x1026: //4134
			Titulo = "U2 H28: Harmônica 28 Fase U2 (%)";
			break;
		case 0x1028: //4136
			Titulo = "U2 H29: Harmônica 29 Fase U2 (%)";
			break;
		case 0x102A: //4138
			Titulo = "U2 H30: Harmônica 30 Fase U2 (%)";
			break;
		case 0x102C: //4140
			Titulo = "U2 H31: Harmônica 31 Fase U2 (%)";
			break;
		case 0x102E: //4142
			Titulo = "U2 H32: Harmônica 32 Fase U2 (%)";
			break;
		case 0x1030: //4144
			Titulo = "U2 H33: Harmônica 33 Fase U2 (%)";
			break;
		case 0x1032: //4146
			Titulo = "U2 H34: Harmônica 34 Fase U2 (%)";
			break;
		case 0x1034: //4148
			Titulo = "U2 H35: Harmônica 35 Fase U2 (%)";
			break;
		case 0x1036: //4150
			Titulo = "U2 H36: Harmônica 36 Fase U2 (%)";
			break;
		case 0x1038: //4152
			Titulo = "U2 H37: Harmônica 37 Fase U2 (%)";
			break;
		case 0x103A: //4154
			Titulo = "U2 H38: Harmônica 38 Fase U2 (%)";
			break;
		case 0x103C: //4156
			Titulo = "U2 H39: Harmônica 39 Fase U2 (%)";
			break;
		case 0x103E: //4158
			Titulo = "U2 H40: Harmônica 40 Fase U2 (%)";
			break;
			
			// Grandezas das Harmônicas de Tensão da Fase 3
		case 0x1040: //4160
			// U3 harmonic block, 4160 to 4238.
			Titulo = "U3 H1: Harmônica 1 Fase U3 (%)";
			break;
		case 0x1042: //4162
			Titulo = "U3 H2: Harmônica 2 Fase U3 (%)";
			break;
		case 0x1044: //4164
			Titulo = "U3 H3: Harmônica 3 Fase U3 (%)";
			break;
		case 0x1046: //4166
			Titulo = "U3 H4: Harmônica 4 Fase U3 (%)";
			break;
		case 0x1048: //4168
			Titulo = "U3 H5: Harmônica 5 Fase U3 (%)";
			break;
		case 0x104A: //4170
			Titulo = "U3 H6: Harmônica 6 Fase U3 (%)";
			break;
		case 0x104C: //4172
			Titulo = "U3 H7: Harmônica 7 Fase U3 (%)";
			break;
		case 0x104E: //4174
			Titulo = "U3 H8: Harmônica 8 Fase U3 (%)";
			break;
		case 0x1050: //4176
			Titulo = "U3 H9: Harmônica 9 Fase U3 (%)";
			break;
		case 0x1052: //4178
			Titulo = "U3 H10: Harmônica 10 Fase U3 (%)";
			break;
		case 0x1054: //4180
			Titulo = "U3 H11: Harmônica 11 Fase U3 (%)";
			break;
		case 0x1056: //4182
			Titulo = "U3 H12: Harmônica 12 Fase U3 (%)";
			break;
		case 0x1058: //4184
			Titulo = "U3 H13: Harmônica 13 Fase U3 (%)";
			break;
		case 0x105A: //4186
			Titulo = "U3 H14: Harmônica 14 Fase U3 (%)";
			break;
		case 0x105C: //4188
			Titulo = "U3 H15: Harmônica 15 Fase U3 (%)";
			break;
		case 0x105E: //4190
			Titulo = "U3 H16: Harmônica 16 Fase U3 (%)";
			break;
		case 0x1060: //4192
			Titulo = "U3 H17: Harmônica 17 Fase U3 (%)";
			break;
		case 0x1062: //4194
			Titulo = "U3 H18: Harmônica 18 Fase U3 (%)";
			break;
		case 0x1064: //4196
			Titulo = "U3 H19: Harmônica 19 Fase U3 (%)";
			break;
		case 0x1066: //4198
			Titulo = "U3 H20: Harmônica 20 Fase U3 (%)";
			break;
		case 0x1068: //4200
			Titulo = "U3 H21: Harmônica 21 Fase U3 (%)";
			break;
		case 0x106A: //4202
			Titulo = "U3 H22: Harmônica 22 Fase U3 (%)";
			break;
		case 0x106C: //4204
			Titulo = "U3 H23: Harmônica 23 Fase U3 (%)";
			break;
		case 0x106E: //4206
			Titulo = "U3 H24: Harmônica 24 Fase U3 (%)";
			break;
		case 0x1070: //4208
			Titulo = "U3 H25: Harmônica 25 Fase U3 (%)";
			break;
		case 0x1072: //4210
			Titulo = "U3 H26: Harmônica 26 Fase U3 (%)";
			break;
		case 0x1074: //4212
			Titulo = "U3 H27: Harmônica 27 Fase U3 (%)";
			break;
		case 0x1076: //4214
			Titulo = "U3 H28: Harmônica 28 Fase U3 (%)";
			break;
		case 0x1078: //4216
			Titulo = "U3 H29: Harmônica 29 Fase U3 (%)";
			break;
		case 0x107A: //4218
			Titulo = "U3 H30: Harmônica 30 Fase U3 (%)";
			break;
		case 0x107C: //4220
			Titulo = "U3 H31: Harmônica 31 Fase U3 (%)";
			break;
		case 0x107E: //4222
			Titulo = "U3 H32: Harmônica 32 Fase U3 (%)";
			break;
		case 0x1080: //4224
			Titulo = "U3 H33: Harmônica 33 Fase U3 (%)";
			break;
		case 0x1082: //4226
			Titulo = "U3 H34: Harmônica 34 Fase U3 (%)";
			break;
		case 0x1084: //4228
			Titulo = "U3 H35: Harmônica 35 Fase U3 (%)";
			break;
		case 0x1086: //4230
			Titulo = "U3 H36: Harmônica 36 Fase U3 (%)";
			break;
		case 0x1088: //4232
			Titulo = "U3 H37: Harmônica 37 Fase U3 (%)";
			break;
		case 0x108A: //4234
			Titulo = "U3 H38: Harmônica 38 Fase U3 (%)";
			break;
		case 0x108C: //4236
			Titulo = "U3 H39: Harmônica 39 Fase U3 (%)";
			break;
		case 0x108E: //4238
			Titulo = "U3 H40: Harmônica 40 Fase U3 (%)";
			break;
			
			// Grandezas das Harmônicas de Corrente da Fase 1
		case 0x1090: //4240
			// I1 current harmonic block, 4240 to 4318.
			Titulo = "I1 H1: Harmônica 1 Fase I1 (%)";
			break;
		case 0x1092: //4242
			Titulo = "I1 H2: Harmônica 2 Fase I1 (%)";
			break;
		case 0x1094: //4244
			Titulo = "I1 H3: Harmônica 3 Fase I1 (%)";
			break;
		case 0x1096: //4246
			Titulo = "I1 H4: Harmônica 4 Fase I1 (%)";
			break;
		case 0x1098: //4248
			Titulo = "I1 H5: Harmônica 5 Fase I1 (%)";
			break;
		case 0x109A: //4250
			Titulo = "I1 H6: Harmônica 6 Fase I1 (%)";
			break;
		case 0x109C: //4252
			Titulo = "I1 H7: Harmônica 7 Fase I1 (%)";
			break;
		case 0x109E: //4254
			Titulo = "I1 H8: Harmônica 8 Fase I1 (%)";
			break;
		case 0x10A0: //4256
			Titulo = "I1 H9: Harmônica 9 Fase I1 (%)";
			break;
		case 0x10A2: //4258
			Titulo = "I1 H10: Harmônica 10 Fase I1 (%)";
			break;
		case 0x10A4: //4260
			Titulo = "I1 H11: Harmônica 11 Fase I1 (%)";
			break;
		case 0x10A6: //4262
			Titulo = "I1 H12: Harmônica 12 Fase I1 (%)";
			break;
		case 0x10A8: //4264
			Titulo = "I1 H13: Harmônica 13 Fase I1 (%)";
			break;
		case 0x10AA: //4266
			Titulo = "I1 H14: Harmônica 14 Fase I1 (%)";
			break;
		case 0x10AC: //4268
			Titulo = "I1 H15: Harmônica 15 Fase I1 (%)";
			break;
		case 0x10AE: //4270
			Titulo = "I1 H16: Harmônica 16 Fase I1 (%)";
			break;
		case 0x10B0: //4272
			Titulo = "I1 H17: Harmônica 17 Fase I1 (%)";
			break;
		case 0x10B2: //4274
			Titulo = "I1 H18: Harmônica 18 Fase I1 (%)";
			break;
		case 0x10B4: //4276
			Titulo = "I1 H19: Harmônica 19 Fase I1 (%)";
			break;
		case 0x10B6: //4278
			Titulo = "I1 H20: Harmônica 20 Fase I1 (%)";
			break;
		case 0x10B8: //4280
			Titulo = "I1 H21: Harmônica 21 Fase I1 (%)";
			break;
		case 0x10BA: //4282
			Titulo = "I1 H22: Harmônica 22 Fase I1 (%)";
			break;
		case 0x10BC: //4284
			Titulo = "I1 H23: Harmônica 23 Fase I1 (%)";
			break;
		case 0x10BE: //4286
			Titulo = "I1 H24: Harmônica 24 Fase I1 (%)";
			break;
		case 0x10C0: //4288
			Titulo = "I1 H25: Harmônica 25 Fase I1 (%)";
			break;
		case 0x10C2: //4290
			Titulo = "I1 H26: Harmônica 26 Fase I1 (%)";
			break;
		case 0x10C4: //4292
			Titulo = "I1 H27: Harmônica 27 Fase I1 (%)";
			break;
		case 0x10C6: //4294
			Titulo = "I1 H28: Harmônica 28 Fase I1 (%)";
			break;
		case 0x10C8: //4296
			Titulo = "I1 H29: Harmônica 29 Fase I1 (%)";
			break;
		case 0x10CA: //4298
			Titulo = "I1 H30: Harmônica 30 Fase I1 (%)";
			break;
		case 0x10CC: //4300
			Titulo = "I1 H31: Harmônica 31 Fase I1 (%)";
			break;
		case 0x10CE: //4302
			Titulo = "I1 H32: Harmônica 32 Fase I1 (%)";
			break;
		case 0x10D0: //4304
			Titulo = "I1 H33: Harmônica 33 Fase I1 (%)";
			break;
		case 0x10D2: //4306
			Titulo = "I1 H34: Harmônica 34 Fase I1 (%)";
			break;
		case 0x10D4: //4308
			Titulo = "I1 H35: Harmônica 35 Fase I1 (%)";
			break;
		case 0x10D6: //4310
			Titulo = "I1 H36: Harmônica 36 Fase I1 (%)";
			break;
		case 0x10D8: //4312
			Titulo = "I1 H37: Harmônica 37 Fase I1 (%)";
			break;
		case 0x10DA: //4314
			Titulo = "I1 H38: Harmônica 38 Fase I1 (%)";
			break;
		case 0x10DC: //4316
			Titulo = "I1 H39: Harmônica 39 Fase I1 (%)";
			break;
		case 0x10DE: //4318
			Titulo = "I1 H40: Harmônica 40 Fase I1 (%)";
			break;
			
			// Grandezas das Harmônicas de Corrente da Fase 2
		case 0x10E0: //4320
			// I2 current harmonic block, 4320 to 4398.
			Titulo = "I2 H1: Harmônica 1 Fase I2 (%)";
			break;
		case 0x10E2: //4322
			Titulo = "I2 H2: Harmônica 2 Fase I2 (%)";
			break;
		case 0x10E4: //4324
			Titulo = "I2 H3: Harmônica 3 Fase I2 (%)";
			break;
		case 0x10E6: //4326
			Titulo = "I2 H4: Harmônica 4 Fase I2 (%)";
			break;
		case 0x10E8: //4328
			Titulo = "I2 H5: Harmônica 5 Fase I2 (%)";
			break;
		case 0x10EA: //4330
			Titulo = "I2 H6: Harmônica 6 Fase I2 (%)";
			break;
		case 0x10EC: //4332
			Titulo = "I2 H7: Harmônica 7 Fase I2 (%)";
			break;
		case 0x10EE: //4334
			Titulo = "I2 H8: Harmônica 8 Fase I2 (%)";
			break;
		case 0x10F0: //4336
			Titulo = "I2 H9: Harmônica 9 Fase I2 (%)";
			break;
		case 0x10F2: //4338
			Titulo = "I2 H10: Harmônica 10 Fase I2 (%)";
			break;
		case 0x10F4: //4340
			Titulo = "I2 H11: Harmônica 11 Fase I2 (%)";
			break;
		case 0x10F6: //4342
			Titulo = "I2 H12: Harmônica 12 Fase I2 (%)";
			break;
		case 0x10F8: //4344
			Titulo = "I2 H13: Harmônica 13 Fase I2 (%)";
			break;
		case 0x10FA: //4346
			Titulo = "I2 H14: Harmônica 14 Fase I2 (%)";
			break;
		case 0x10FC: //4348
			Titulo = "I2 H15: Harmônica 15 Fase I2 (%)";
			break;
		case 0x10FE: //4350
			Titulo = "I2 H16: Harmônica 16 Fase I2 (%)";
			break;
		case 0x1100: //4352
			Titulo = "I2 H17: Harmônica 17 Fase I2 (%)";
			break;
		case 0x1102: //4354
			Titulo = "I2 H18: Harmônica 18 Fase I2 (%)";
			break;
		case 0x1104: //4356
			Titulo = "I2 H19: Harmônica 19 Fase I2 (%)";
			break;
		case 0x1106: //4358
			Titulo = "I2 H20: Harmônica 20 Fase I2 (%)";
			break;
		case 0x1108: //4360
			Titulo = "I2 H21: Harmônica 21 Fase I2 (%)";
			break;
		case 0x110A: //4362
			Titulo = "I2 H22: Harmônica 22 Fase I2 (%)";
			break;
		case 0x110C: //4364
			Titulo = "I2 H23: Harmônica 23 Fase I2 (%)";
			break;
		case 0x110E: //4366
			Titulo = "I2 H24: Harmônica 24 Fase I2 (%)";
			break;
		case 0x1110: //4368
			Titulo = "I2 H25: Harmônica 25 Fase I2 (%)";
			break;
		case 0x1112: //4370
			Titulo = "I2 H26: Harmônica 26 Fase I2 (%)";
			break;
		case 0x1114: //4372
			Titulo = "I2 H27: Harmônica 27 Fase I2 (%)";
			break;
		case 0x1116: //4374
			Titulo = "I2 H28: Harmônica 28 Fase I2 (%)";
			break;
		case 0x1118: //4376
			Titulo = "I2 H29: Harmônica 29 Fase I2 (%)";
			break;
		case 0x111A: //4378
			Titulo = "I2 H30: Harmônica 30 Fase I2 (%)";
			break;
		case 0x111C: //4380
			Titulo = "I2 H31: Harmônica 31 Fase I2 (%)";
			break;
		case 0x111E: //4382
			Titulo = "I2 H32: Harmônica 32 Fase I2 (%)";
			break;
		case 0x1120: //4384
			Titulo = "I2 H33: Harmônica 33 Fase I2 (%)";
			break;
		case 0x1122: //4386
			Titulo = "I2 H34: Harmônica 34 Fase I2 (%)";
			break;
		case 0x1124: //4388
			Titulo = "I2 H35: Harmônica 35 Fase I2 (%)";
			break;
		case 0x1126: //4390
			Titulo = "I2 H36: Harmônica 36 Fase I2 (%)";
			break;
		case 0x1128: //4392
			Titulo = "I2 H37: Harmônica 37 Fase I2 (%)";
			break;
		case 0x112A: //4394
			Titulo = "I2 H38: Harmônica 38 Fase I2 (%)";
			break;
		case 0x112C: //4396
			Titulo = "I2 H39: Harmônica 39 Fase I2 (%)";
			break;
		case 0x112E: //4398
			Titulo = "I2 H40: Harmônica 40 Fase I2 (%)";
			break;
			
			// Grandezas das Harmônicas de Corrente da Fase 3
		case 0x1130: //4400
			// I3 current harmonic block, 4400 to 4478, the last of the harmonic codes.
			Titulo = "I3 H1: Harmônica 1 Fase I3 (%)";
			break;
		case 0x1132: //4402
			Titulo = "I3 H2: Harmônica 2 Fase I3 (%)";
			break;
		case 0x1134: //4404
			Titulo = "I3 H3: Harmônica 3 Fase I3 (%)";
			break;
		case 0x1136: //4406
			Titulo = "I3 H4: Harmônica 4 Fase I3 (%)";
			break;
		case 0x1138: //4408
			Titulo = "I3 H5: Harmônica 5 Fase I3 (%)";
			break;
		case 0x113A: //4410
			Titulo = "I3 H6: Harmônica 6 Fase I3 (%)";
			break;
		case 0x113C: //4412
			Titulo = "I3 H7: Harmônica 7 Fase I3 (%)";
			break;
		case 0x113E: //4414
			Titulo = "I3 H8: Harmônica 8 Fase I3 (%)";
			break;
		case 0x1140: //4416
			Titulo = "I3 H9: Harmônica 9 Fase I3 (%)";
			break;
		case 0x1142: //4418
			Titulo = "I3 H10: Harmônica 10 Fase I3 (%)";
			break;
		case 0x1144: //4420
			Titulo = "I3 H11: Harmônica 11 Fase I3 (%)";
			break;
		case 0x1146: //4422
			Titulo = "I3 H12: Harmônica 12 Fase I3 (%)";
			break;
		case 0x1148: //4424
			Titulo = "I3 H13: Harmônica 13 Fase I3 (%)";
			break;
		case 0x114A: //4426
			Titulo = "I3 H14: Harmônica 14 Fase I3 (%)";
			break;
		case 0x114C: //4428
			Titulo = "I3 H15: Harmônica 15 Fase I3 (%)";
			break;
		case 0x114E: //4430
			Titulo = "I3 H16: Harmônica 16 Fase I3 (%)";
			break;
		case 0x1150: //4432
			Titulo = "I3 H17: Harmônica 17 Fase I3 (%)";
			break;
		case 0x1152: //4434
			Titulo = "I3 H18: Harmônica 18 Fase I3 (%)";
			break;
		case 0x1154: //4436
			Titulo = "I3 H19: Harmônica 19 Fase I3 (%)";
			break;
		case 0x1156: //4438
			Titulo = "I3 H20: Harmônica 20 Fase I3 (%)";
			break;
		case 0x1158: //4440
			Titulo = "I3 H21: Harmônica 21 Fase I3 (%)";
			break;
		case 0x115A: //4442
			Titulo = "I3 H22: Harmônica 22 Fase I3 (%)";
			break;
		case 0x115C: //4444
			Titulo = "I3 H23: Harmônica 23 Fase I3 (%)";
			break;
		case 0x115E: //4446
			Titulo = "I3 H24: Harmônica 24 Fase I3 (%)";
			break;
		case 0x1160: //4448
			Titulo = "I3 H25: Harmônica 25 Fase I3 (%)";
			break;
		case 0x1162: //4450
			Titulo = "I3 H26: Harmônica 26 Fase I3 (%)";
			break;
		case 0x1164: //4452
			Titulo = "I3 H27: Harmônica 27 Fase I3 (%)";
			break;
		case 0x1166: //4454
			Titulo = "I3 H28: Harmônica 28 Fase I3 (%)";
			break;
		case 0x1168: //4456
			Titulo = "I3 H29: Harmônica 29 Fase I3 (%)";
			break;
		case 0x116A: //4458
			Titulo = "I3 H30: Harmônica 30 Fase I3 (%)";
			break;
		case 0x116C: //4460
			Titulo = "I3 H31: Harmônica 31 Fase I3 (%)";
			break;
		case 0x116E: //4462
			Titulo = "I3 H32: Harmônica 32 Fase I3 (%)";
			break;
		case 0x1170: //4464
			Titulo = "I3 H33: Harmônica 33 Fase I3 (%)";
			break;
		case 0x1172: //4466
			Titulo = "I3 H34: Harmônica 34 Fase I3 (%)";
			break;
		case 0x1174: //4468
			Titulo = "I3 H35: Harmônica 35 Fase I3 (%)";
			break;
		case 0x1176: //4470
			Titulo = "I3 H36: Harmônica 36 Fase I3 (%)";
			break;
		case 0x1178: //4472
			Titulo = "I3 H37: Harmônica 37 Fase I3 (%)";
			break;
		case 0x117A: //4474
			Titulo = "I3 H38: Harmônica 38 Fase I3 (%)";
			break;
		case 0x117C: //4476
			Titulo = "I3 H39: Harmônica 39 Fase I3 (%)";
			break;
		case 0x117E: //4478
			Titulo = "I3 H40: Harmônica 40 Fase I3 (%)";
			break;				
			
			// Grandezas Médias
		case 0x2328: // 9000
			// Average labels 9000 to 9068 reuse the instantaneous long text with 'Média' added,
			// and keep the same unit where one exists.
			Titulo = "U: Tensão Trifásica Média (V)";
			break;
		case 0x232A: //9002
			Titulo = "U12: Tensão Fase-Fase 1-2 Média (V)";
			break;
		case 0x232C: //9004
			Titulo = "U23: Tensão Fase-Fase 2-3 Média (V)";
			break;
		case 0x232E: //9006
			Titulo = "U31: Tensão Fase-Fase 3-1 Média (V)";
			break;
		case 0x2330: //9008
			Titulo = "U1: Tensão Fase 1 Média (V)";
			break;
		case 0x2332: //9010
			Titulo = "U2: Tensão Fase 2 Média (V)";
			break;
		case 0x2334: //9012
			Titulo = "U3 Tensão Fase 3 Média (V)";
			break;
		case 0x2336: //9014
			Titulo = "I0: Corrente Trifásica Média (A)";
			break;
		case 0x2338: //9016
			Titulo = "In: Corrente de Neutro Média (A)";
			break;
		case 0x233A: //9018
			Titulo = "I1: Corrente Linha 1 Média (A)";
			break;
		case 0x233C: //9020
			Titulo = "I2: Corrente Linha 2 Média (A)";
			break;
		case 0x233E: //9022
			Titulo = "I3: Corrente Linha 3 Média (A)";
			break;
		case 0x2340: //9024
			Titulo = "F1: Frequência Linha 1 Média (Hz)";
			break;
		case 0x2342: //9026
			Titulo = "F2: Frequência Linha 2 Média (Hz)";
			break;
		case 0x2344: //9028
			Titulo = "F3: Frequência Linha 3 Média (Hz)";
			break;
		case 0x2346: // 9030
			Titulo = "P0: Potência Ativa Trifásica Média (W)";
			break;
		case 0x2348: //9032
			Titulo = "P1: Potência Ativa Linha 1 Média (W)";
			break;
		case 0x234A: //9034
			Titulo = "P2: Potência Ativa Linha 2 Média (W)";
			break;
		case 0x234C: // 9036
			Titulo = "P3: Potência Ativa Linha 3 Média (W)";
			break;
		case 0x234E: // 9038
			Titulo = "Q0: Potência Reativa Trifásica Média (VAr)";
			break;
		case 0x2350: // 9040
			Titulo = "Q1: Potência Reativa Linha 1 Média (VAr)";
			break;
		case 0x2352: // 9042
			Titulo = "Q2: Potência Reativa Linha 2 Média (VAr)";
			break;
		case 0x2354: // 9044
			Titulo = "Q3: Potência Reativa Linha 3 Média (VAr)";
			break;
		case 0x2356: // 9046
			Titulo = "S0: Potência Aparente Trifásica Média (VA)";
			break;
		case 0x2358: // 9048
			Titulo = "S1: Potência Aparente Linha 1 Média (VA)";
			break;
		case 0x235A: // 9050
			Titulo = "S2: Potência Aparente Linha 2 Média (VA)";
			break;
		case 0x235C: // 9052
			Titulo = "S3: Potência Aparente Linha 3 Média (VA)";
			break;
		case 0x235E: // 9054
			Titulo = "FP0: Fator de Potência Trifásico Média";
			break;
		case 0x2360: // 9056
			Titulo = "FP1: Fator de Potência Linha 1 Média";
			break;
		case 0x2362: //9058
			Titulo = "FP2: Fator de Potência Linha 2 Média";
			break;
		case 0x2364: // 9060
			Titulo = "FP3: Fator de Potência Linha 3 Média";
			break;
		case 0x2366: // 9062
			// Averages of displacement power factor abbreviate the phrase as FP, where the
			// instantaneous labels at 66 to 72 write out 'Fator de Potência'.
			Titulo = "FP0D: FP de Deslocamento Trifásico Média";
			break;
		case 0x2368: // 9064
			Titulo = "FP1D: FP de Deslocamento Linha 1 Média";
			break;
		case 0x236A: // 9066
			Titulo = "FP2D: FP de Deslocamento Linha 2 Média";
			break;
		case 0x236C: // 9068
			Titulo = "FP3D: FP de Deslocamento Linha 3 Média";
			break;
			
			// Harmônicas Totais - Grandezas Médias
		case 0x238C: // 9100
			// THD averages 9100 to 9111 follow the THD labels 3000 to 3011 one for one, with
			// 'Média' added.
			Titulo = "THD U1: Distorção Harmônica Total Tensão Linha 1 Média (%)";
			break;
		case 0x238D: // 9101
			Titulo = "THD U2: Distorção Harmônica Total Tensão Linha 2 Média (%)";
			break;
		case 0x238E: // 9102
			Titulo = "THD U3: Distorção Harmônica Total Tensão Linha 3 Média(%)";
			break;
		case 0x238F: // 9103
			Titulo = "THD I1: Distorção Harmônica Total Corrente Linha 1 Média(%)";
			break;
		case 0x2390: // 9104
			Titulo = "THD I2: Distorção Harmônica Total Corrente Linha 2 Média(%)";
			break;
		case 0x2391: // 9105
			Titulo = "THD I3: Distorção Harmônica Total Corrente Linha 3 Média(%)";
			break;
		case 0x2392: // 9106
			Titulo = "THD_A U1: Distorção Harmônica Total por Agrupamento Tensão Linha 1 Média(%)";
			break;
		case 0x2393: // 9107
			Titulo = "THD_A U2: Distorção Harmônica Total por Agrupamento Tensão Linha 2 Média(%)";
			break;
		case 0x2394: // 9108
			Titulo = "THD_A U3: Distorção Harmônica Total por Agrupamento Tensão Linha 3 Média(%)";
			break;
		case 0x2395: // 9109
			Titulo = "THD_A I1: Distorção Harmônica Total por Agrupamento Corrente Linha 1 Média(%)";
			break;
		case 0x2396: // 9110
			Titulo = "THD_A I2: Distorção Harmônica Total por Agrupamento Corrente Linha 2 Média(%)";
			break;
		case 0x2397: // 9111
			Titulo = "THD_A I3: Distorção Harmônica Total por Agrupamento Corrente Linha 3 Média(%)";
			break;
		// Codes not listed above return null here, exactly as in ConfigTitulo.
		default:
		}
		return Titulo;
	}
	
	/**
	 * Maps a 1-based index to a code by reading the fields, so its results follow any change to
	 * the constructor's literals. Indices 1 to 305 are recognised. Anything else, including 0 and
	 * negatives, yields 0xFFFF (65535), a value no field holds. None of the average codes 9000 to
	 * 9111 is returned for any index.
	 */
	public int IndexToRegister(int idx) {
		// Overwritten on every path, including default, so the returned value comes either from a
		// case below or from 0xFFFF.
		int regOut = 200;
		switch (idx) {
		// Indices 1 to 37 return G01 to G37, so reg = 2 × idx; index 20 gives 40.
		case 1:			
			regOut = G01_Grandeza;
			break;
		case 2:
			regOut = G02_Grandeza;
			break;
		case 3:
			regOut = G03_Grandeza;
			break;		
		case 4:
			regOut = G04_Grandeza;
			break;		
		case 5:
			regOut = G05_Grandeza;
			break;
		case 6:
			regOut = G06_Grandeza;
			break;
		case 7:
			regOut = G07_Grandeza;
			break;
		case 8:
			regOut = G08_Grandeza;
			break;
		case 9:
			regOut = G09_Grandeza;
			break;
		case 10:
			regOut = G10_Grandeza;
			break;
		case 11:
			regOut = G11_Grandeza;
			break;
		case 12:
			regOut = G12_Grandeza;
			break;
		case 13:
			regOut = G13_Grandeza;
			break;
		case 14:
			regOut = G14_Grandeza;
			break;
		case 15:
			regOut = G15_Grandeza;
			break;
		case 16:
			regOut = G16_Grandeza;
			break;
		case 17:
			regOut = G17_Grandeza;
			break;
		case 18:
			regOut = G18_Grandeza;
			break;
		case 19:
			regOut = G19_Grandeza;
			break;
		case 20:
			regOut = G20_Grandeza;
			break;
		case 21:
			regOut = G21_Grandeza;
			break;
		case 22:
			regOut = G22_Grandeza;
			break;
		case 23:
			regOut = G23_Grandeza;
			break;
		case 24:
			regOut = G24_Grandeza;
			break;
		case 25:
			regOut = G25_Grandeza;
			break;
		case 26:
			regOut = G26_Grandeza;
			break;
		case 27:
			regOut = G27_Grandeza;
			break;
		case 28:
			regOut = G28_Grandeza;
			break;
		case 29:
			regOut = G29_Grandeza;
			break;
		case 30:
			regOut = G30_Grandeza;
			break;
		case 31:
			regOut = G31_Grandeza;
			break;
		case 32:
			regOut = G32_Grandeza;
			break;
		case 33:
			regOut = G33_Grandeza;
			break;
		case 34:
			regOut = G34_Grandeza;
			break;
		case 35:
			regOut = G35_Grandeza;
			break;
		case 36:
			regOut = G36_Grandeza;
			break;
		case 37:
			regOut = G37_Grandeza;
			break;
		// Indices 38 and 298 share one case and both return 200. Indices 38 to 45 and 298 to 305
		// each give the energy and demand codes 200 to 214 in order, so two index ranges reach the
		// same eight codes.
		case 38:
		case 298:
			regOut = G290_Grandeza;  //200
			break;
		case 39:
			regOut = G291_Grandeza;  //202
			break;
		case 40:
			regOut = G292_Grandeza;  //204
			break;
		case 41:
			regOut = G293_Grandeza;  //206
			break;
		case 42:
			regOut = G294_Grandeza;  //208
			break;
		case 43:
			regOut = G295_Grandeza;  //210
			break;
		case 44:
			regOut = G296_Grandeza;  //212
			break;
		case 45:
			regOut = G297_Grandeza;  //214
			break;
		// Indices 46 to 57 return the THD codes 3000 to 3011 one for one: reg = 3000 + (idx − 46),
		// so index 52 gives 3006.
		case 46:
			regOut = G38_Grandeza;  // 3000
			break;
		case 47:
			regOut = G39_Grandeza;  // 3001
			break;
		case 48:
			regOut = G40_Grandeza;  // 3002
			break;
		case 49:
			regOut = G41_Grandeza;  // 3003
			break;
		case 50:
			regOut = G42_Grandeza;  // 3004
			break;
		case 51:
			regOut = G43_Grandeza;  // 3005
			break;
		case 52:
			regOut = G44_Grandeza;  // 3006
			break;
		case 53:
			regOut = G45_Grandeza;  // 3007
			break;
		case 54:
			regOut = G46_Grandeza;  // 3008
			break;
		case 55:
			regOut = G47_Grandeza;  // 3009
			break;
		case 56:
			regOut = G48_Grandeza;  // 3010
			break;
		case 57:
			regOut = G49_Grandeza;  // 3011
			break;	
		// Indices 58 to 297 return the harmonic fields G50 to G289, so reg = 4000 + 2 × (idx −
		// 58). Index 67 gives 4018, the code labelled U1 harmonic 10.
		case 58:
			regOut = G50_Grandeza;  // 4000
			break;	
		case 59:
			regOut = G51_Grandeza;  // 4002
			break;	
		case 60:
			regOut = G52_Grandeza;  // 4004
			break;	
		case 61:
			regOut = G53_Grandeza;  // 4006
			break;	
		case 62:
			regOut = G54_Grandeza;  // 4008
			break;	
		case 63:
			regOut = G55_Grandeza;  // 4010
			break;	
		case 64:
			regOut = G56_Grandeza;  // 4012
			break;	
		case 65:
			regOut = G57_Grandeza;  // 4014
			break;
		case 66:
			regOut = G58_Grandeza;  // 4016
			break;
		case 67:
			regOut = G59_Grandeza;  // 4018
			break;
		case 68:
			regOut = G60_Grandeza;  // 4020
			break;
		case 69:
			regOut = G61_Grandeza;  // 4022
			break;
		case 70:
			regOut = G62_Grandeza;  // 4024
			break;
		case 71:
			regOut = G63_Grandeza;  // 4026
			break;
		case 72:
			regOut = G64_Grandeza;  // 4028
			break;
		case 73:
			regOut = G65_Grandeza;  // 4030
			break;
		case 74:
			regOut = G66_Grandeza;  // 4032
			break;
		case 75:
			regOut = G67_Grandeza;  // 4034
			break;
		case 76:
			regOut = G68_Grandeza;  // 4036
			break;
		case 77:
			regOut = G69_Grandeza;  // 4038
			break;
		case 78:
			regOut = G70_Grandeza;  // 4040
			break;
		case 79:
			regOut = G71_Grandeza;  // 4042
			break;
		case 80:
			regOut = G72_Grandeza;  // 4044
			break;
		case 81:
			regOut = G73_Grandeza;  // 4046
			break;
		case 82:
			regOut = G74_Grandeza;  // 4048
			break;
		case 83:
			regOut = G75_Grandeza;  // 4050
			break;
		case 84:
			regOut = G76_Grandeza;  // 4052
			break;
		case 85:
			regOut = G77_Grandeza;  // 4054
			break;
		case 86:
			regOut = G78_Grandeza;  // 4056
			break;
		case 87:
			regOut = G79_Grandeza;  // 4058
			break;
		case 88:
			regOut = G80_Grandeza;  // 4060
			break;
		case 89:
			regOut = G81_Grandeza;  // 4062
			break;
		case 90:
			regOut = G82_Grandeza;  // 4064
			break;
		case 91:
			regOut = G83_Grandeza;  // 4066
			break;
		case 92:
			regOut = G84_Grandeza;  // 4068
			break;
		case 93:
			regOut = G85_Grandeza;  // 4070
			break;
		case 94:
			regOut = G86_Grandeza;  // 4072
			break;
		case 95:
			regOut = G87_Grandeza;  // 4074
			break;
		case 96:
			regOut = G88_Grandeza;  // 4076
			break;
		case 97:
			regOut = G89_Grandeza;  // 4078
			break;
		// Index 98 moves into the U2 block: indices 98 to 137 give 4080 to 4158.
		case 98:
			regOut = G90_Grandeza;  // 4080
			break;
		case 99:
			regOut = G91_Grandeza;  // 4082
			break;
		case 100:
			regOut = G92_Grandeza;  // 4084
			break;
		case 101:
			regOut = G93_Grandeza;  // 4086
			break;
		case 102:
			regOut = G94_Grandeza;  // 4088
			break;
		case 103:
			regOut = G95_Grandeza;  // 4090
			break;
		case 104:
			regOut = G96_Grandeza;  // 4092
			break;
		case 105:
			regOut = G97_Grandeza;  // 4094
			break;
		case 106:
			regOut = G98_Grandeza;  // 4096
			break;
		case 107:
			regOut = G99_Grandeza;  // 4098
			break;
		case 108:
			regOut = G100_Grandeza; // 4100
			break;
		case 109:
			regOut = G101_Grandeza;  // 4102
			break;
		case 110:
			regOut = G102_Grandeza;  // 4104
			break;
		case 111:
			regOut = G103_Grandeza;  // 4106
			break;
		case 112:
			regOut = G104_Grandeza;  // 4108
			break;
		case 113:
			regOut = G105_Grandeza;  // 4110
			break;
		case 114:
			regOut = G106_Grandeza;  // 4112
			break;
		case 115:
			regOut = G107_Grandeza;  // 4114
			break;
		case 116:
			regOut = G108_Grandeza;  // 4116
			break;
		case 117:
			regOut = G109_Grandeza;  // 4118
			break;
		case 118:
			regOut = G110_Grandeza;  // 4120
			break;
		case 119:
			regOut = G111_Grandeza;  // 4122
			break;
		case 120:
			regOut = G112_Grandeza;  // 4124
			break;
		case 121:
			regOut = G113_Grandeza;  // 4126
			break;
		case 122:
			regOut = G114_Grandeza;  // 4128
			break;
		case 123:
			regOut = G115_Grandeza;  // 4130
			break;
		case 124:
			regOut = G116_Grandeza;  // 4132
			break;
		case 125:
			regOut = G117_Grandeza;  // 4134
			break;
		case 126:
			regOut = G118_Grandeza;  // 4136
			break;
		case 127:
			regOut = G119_Grandeza;  // 4138
			break;
		case 128:
			regOut = G120_Grandeza;  // 4140
			break;
		case 129:
			regOut = G121_Grandeza;  // 4142
			break;
		case 130:
			regOut = G122_Grandeza;  // 4144
			break;
		case 131:
			regOut = G123_Grandeza;  // 4146
			break;
		case 132:
			regOut = G124_Grandeza;  // 4148
			break;
		case 133:
			regOut = G125_Grandeza;  // 4150
			break;
		case 134:
			regOut = G126_Grandeza;  // 4152
			break;
		case 135:
			regOut = G127_Grandeza;  // 4154
			break;
		case 136:
			regOut = G128_Grandeza;  // 4156
			break;
		case 137:
			regOut = G129_Grandeza;  // 4158
			break;
		// Indices 138 to 177 give the U3 block, 4160 to 4238.
		case 138:
			regOut = G130_Grandeza;  // 4160
			break;
		case 139:
			regOut = G131_Grandeza;  // 4162
			break;
		case 140:
			regOut = G132_Grandeza;  // 4164
			break;
		case 141:
			regOut = G133_Grandeza;  // 4166
			break;
		case 142:
			regOut = G134_Grandeza;  // 4168
			break;
		case 143:
			regOut = G135_Grandeza;  // 4170
			break;
		case 144:
			regOut = G136_Grandeza;  // 4172
			break;
		case 145:
			regOut = G137_Grandeza;  // 4174
			break;
		case 146:
			regOut = G138_Grandeza;  // 4176
			break;
		case 147:
			regOut = G139_Grandeza;  // 4178
			break;
		case 148:
			regOut = G140_Grandeza;  // 4180
			break;
		case 149:
			regOut = G141_Grandeza;  // 4182
			break;
		case 150:
			regOut = G142_Grandeza;  // 4184
			break;
		case 151:
			regOut = G143_Grandeza;  // 4186
			break;
		case 152:
			regOut = G144_Grandeza;  // 4188
			break;
		case 153:
			regOut = G145_Grandeza;  // 4190
			break;
		case 154:
			regOut = G146_Grandeza;  // 4192
			break;
		case 155:
			regOut = G147_Grandeza;  // 4194
			break;
		case 156:
			regOut = G148_Grandeza;  // 4196
			break;
		case 157:
			regOut = G149_Grandeza;  // 4198
			break;
		case 158:
			regOut = G150_Grandeza;  // 4200
			break;
		case 159:
			regOut = G151_Grandeza;  // 4202
			break;
		case 160:
			regOut = G152_Grandeza;  // 4204
			break;
		case 161:
			regOut = G153_Grandeza;  // 4206
			break;
		case 162:
			regOut = G154_Grandeza;  // 4208
			break;
		case 163:
			regOut = G155_Grandeza;  // 4210
			break;
		case 164:
			regOut = G156_Grandeza;  // 4212
			break;
		case 165:
			regOut = G157_Grandeza;  // 4214
			break;
		case 166:
			regOut = G158_Grandeza;  // 4216
			break;
		case 167:
			regOut = G159_Grandeza;  // 4218
			break;
		case 168:
			regOut = G160_Grandeza;  // 4220
			break;
		case 169:
			regOut = G161_Grandeza;  // 4222
			break;
		case 170:
			regOut = G162_Grandeza;  // 4224
			break;
		case 171:
			regOut = G163_Grandeza;  // 4226
			break;
		case 172:
			regOut = G164_Grandeza;  // 4228
			break;
		case 173:
			regOut = G165_Grandeza;  // 4230
			break;
		case 174:
			regOut = G166_Grandeza;  // 4232
			break;
		case 175:
			regOut = G167_Grandeza;  // 4234
			break;
		case 176:
			regOut = G168_Grandeza;  // 4236
			break;
		case 177:
			regOut = G169_Grandeza;  // 4238
			break;
		// Indices 178 to 217 give the I1 block, 4240 to 4318.
		case 178:
			regOut = G170_Grandeza;  // 4240
			break;
		case 179:
			regOut = G171_Grandeza;  // 4242
			break;
		case 180:
			regOut = G172_Grandeza;  // 4244
			break;
		case 181:
			regOut = G173_Grandeza;  // 4246
			break;
		case 182:
			regOut = G174_Grandeza;  // 4248
			break;
		case 183:
			regOut = G175_Grandeza;  // 4250
			break;
		case 184:
			regOut = G176_Grandeza;  // 4252
			break;
		case 185:
			regOut = G177_Grandeza;  // 4254
			break;
		case 186:
			regOut = G178_Grandeza;  // 4256
			break;
		case 187:
			regOut = G179_Grandeza;  // 4258
			break;
		case 188:
			regOut = G180_Grandeza;  // 4260
			break;
		case 189:
			regOut = G181_Grandeza;  // 4262
			break;
		case 190:
			regOut = G182_Grandeza;  // 4264
			break;
		case 191:
			regOut = G183_Grandeza;  // 4266
			break;
		case 192:
			regOut = G184_Grandeza;  // 4268
			break;
		case 193:
			regOut = G185_Grandeza;  // 4270
			break;
		case 194:
			regOut = G186_Grandeza;  // 4272
			break;
		case 195:
			regOut = G187_Grandeza;  // 4274
			break;
		case 196:
			regOut = G188_Grandeza;  // 4276
			break;
		case 197:
			regOut = G189_Grandeza;  // 4278
			break;
		case 198:
			regOut = G190_Grandeza;  // 4280
			break;
		case 199:
			regOut = G191_Grandeza;  // 4282
			break;
		case 200:
			regOut = G192_Grandeza;  // 4284
			break;
		case 201:
			regOut = G193_Grandeza;  // 4286
			break;
		case 202:
			regOut = G194_Grandeza;  // 4288
			break;
		case 203:
			regOut = G195_Grandeza;  // 4290
			break;
		case 204:
			regOut = G196_Grandeza;  // 4292
			break;
		case 205:
			regOut = G197_Grandeza;  // 4294
			break;
		case 206:
			regOut = G198_Grandeza;  // 4296
			break;
		case 207:
			regOut = G199_Grandeza;  // 4298
			break;
		case 208:
			regOut = G200_Grandeza;  // 4300
			break;
		case 209:
			regOut = G201_Grandeza;  // 4302
			break;
		case 210:
			regOut = G202_Grandeza;  // 4304
			break;
		case 211:
			regOut = G203_Grandeza;  // 4306
			break;
		case 212:
			regOut = G204_Grandeza;  // 4308
			break;
		case 213:
			regOut = G205_Grandeza;  // 4310
			break;
		case 214:
			regOut = G206_Grandeza;  // 4312
			break;
		case 215:
			regOut = G207_Grandeza;  // 4314
			break;
		case 216:
			regOut = G208_Grandeza;  // 4316
			break;
		case 217:
			regOut = G209_Grandeza;  // 4318
			break;
		// Grandezas Fase 2
		case 218:
			// Indices 218 to 257 give 4320 to 4398. For example 218 = 58 + 160, and 4000 + 2 × 160
			// = 4320.
			regOut = G210_Grandeza;  // 4320
			break;
		case 219:
			regOut = G211_Grandeza;  // 4322
			break;
		case 220:
			regOut = G212_Grandeza;  // 4324
			break;
		case 221:
			regOut = G213_Grandeza;  // 4326
			break;
		case 222:
			regOut = G214_Grandeza;  // 4328
			break;
		case 223:
			regOut = G215_Grandeza;  // 4330
			break;
		case 224:
			regOut = G216_Grandeza;  // 4332
			break;
		case 225:
			regOut = G217_Grandeza;  // 4334
			break;
		case 226:
			regOut = G218_Grandeza;  // 4336
			break;
		case 227:
			regOut = G219_Grandeza;  // 4338
			break;
		case 228:
			regOut = G220_Grandeza;  // 4340
			break;
		case 229:
			regOut = G221_Grandeza;  // 4342
			break;
		case 230:
			regOut = G222_Grandeza;  // 4344
			break;
		case 231:
			regOut = G223_Grandeza;  // 4346
			break;
		case 232:
			regOut = G224_Grandeza;  // 4348
			break;
		case 233:
			regOut = G225_Grandeza;  // 4350
			break;
		case 234:
			regOut = G226_Grandeza;  // 4352
			break;
		case 235:
			regOut = G227_Grandeza;  // 4354
			break;
		case 236:
			regOut = G228_Grandeza;  // 4356
			break;
		case 237:
			regOut = G229_Grandeza;  // 4358
			break;
		case 238:
			regOut = G230_Grandeza;  // 4360
			break;
		case 239:
			regOut = G231_Grandeza;  // 4362
			break;
		case 240:
			regOut = G232_Grandeza;  // 4364
			break;
		case 241:
			regOut = G233_Grandeza;  // 4366
			break;
		case 242:
			regOut = G234_Grandeza;  // 4368
			break;
		case 243:
			regOut = G235_Grandeza;  // 4370
			break;
		case 244:
			regOut = G236_Grandeza;  // 4372
			break;
		case 245:
			regOut = G237_Grandeza;  // 4374
			break;
		case 246:
			regOut = G238_Grandeza;  // 4376
			break;
		case 247:
			regOut = G239_Grandeza;  // 4378
			break;
		case 248:
			regOut = G240_Grandeza;  // 4380
			break;
		case 249:
			regOut = G241_Grandeza;  // 4382
			break;
		case 250:
			regOut = G242_Grandeza;  // 4384
			break;
		case 251:
			regOut = G243_Grandeza;  // 4386
			break;
		case 252:
			regOut = G244_Grandeza;  // 4388
			break;
		case 253:
			regOut = G245_Grandeza;  // 4390
			break;
		case 254:
			regOut = G246_Grandeza;  // 4392
			break;
		case 255:
			regOut = G247_Grandeza;  // 4394
			break;
		case 256:
			regOut = G248_Grandeza;  // 4396
			break;
		case 257:
			regOut = G249_Grandeza;  // 4398
			break;
		// Grandezas Fase 3
		case 258:
			// Indices 258 to 297 give 4400 to 4478, the I3 block.
			regOut = G250_Grandeza;  // 4400
			break;
		case 259:
			regOut = G251_Grandeza;  // 4402
			break;
		case 260:
			regOut = G252_Grandeza;  // 4404
			break;
		case 261:
			regOut = G253_Grandeza;  // 4406
			break;
		case 262:
			regOut = G254_Grandeza;  // 4408
			break;
		case 263:
			regOut = G255_Grandeza;  // 4410
			break;
		case 264:
			regOut = G256_Grandeza;  // 4412
			break;
		case 265:
			regOut = G257_Grandeza;  // 4414
			break;
		case 266:
			regOut = G258_Grandeza;  // 4416
			break;
		case 267:
			regOut = G259_Grandeza;  // 4418
			break;
		case 268:
			regOut = G260_Grandeza;  // 4420
			break;
		case 269:
			regOut = G261_Grandeza;  // 4422
			break;
		case 270:
			regOut = G262_Grandeza;  // 4424
			break;
		case 271:
			regOut = G263_Grandeza;  // 4426
			break;
		case 272:
			regOut = G264_Grandeza;  // 4428
			break;
		case 273:
			regOut = G265_Grandeza;  // 4430
			break;
		case 274:
			regOut = G266_Grandeza;  // 4432
			break;
		case 275:
			regOut = G267_Grandeza;  // 4434
			break;
		case 276:
			regOut = G268_Grandeza;  // 4436
			break;
		case 277:
			regOut = G269_Grandeza;  // 4438
			break;
		case 278:
			regOut = G270_Grandeza;  // 4440
			break;
		case 279:
			regOut = G271_Grandeza;  // 4442
			break;
		case 280:
			regOut = G272_Grandeza;  // 4444
			break;
		case 281:
			regOut = G273_Grandeza;  // 4446
			break;
		case 282:
			regOut = G274_Grandeza;  // 4448
			break;
		case 283:
			regOut = G275_Grandeza;  // 4450
			break;
		case 284:
			regOut = G276_Grandeza;  // 4452
			break;
		case 285:
			regOut = G277_Grandeza;  // 4454
			break;
		case 286:
			regOut = G278_Grandeza;  // 4456
			break;
		case 287:
			regOut = G279_Grandeza;  // 4458
			break;
		case 288:
			regOut = G280_Grandeza;  // 4460
			break;
		case 289:
			regOut = G281_Grandeza;  // 4462
			break;
		case 290:
			regOut = G282_Grandeza;  // 4464
			break;
		case 291:
			regOut = G283_Grandeza;  // 4466
			break;
		case 292:
			regOut = G284_Grandeza;  // 4468
			break;
		case 293:
			regOut = G285_Grandeza;  // 4470
			break;
		case 294:
			regOut = G286_Grandeza;  // 4472
			break;
		case 295:
			regOut = G287_Grandeza;  // 4474
			break;
		case 296:
			regOut = G288_Grandeza;  // 4476
			break;
		case 297:
			// 297 is the last harmonic index; 298 is handled above, together with 38.
			regOut = G289_Grandeza;  // 4478
			break;
		// Indices 299 to 305 return 202 to 214, continuing the second set of energy and demand
		// indices begun by 298.
		case 299:
			regOut = G291_Grandeza; // 202
			break;
		case 300:
			regOut = G292_Grandeza;  // 204
			break;
		case 301:
			regOut = G293_Grandeza;  // 206
			break;
		case 302:
			regOut = G294_Grandeza;  // 208
			break;
		case 303:
			regOut = G295_Grandeza;  // 210
			break;
		case 304:
			regOut = G296_Grandeza;  // 212
			break;
		case 305:
			regOut = G297_Grandeza;  // 214
			break;
		// Unknown indices, including 0 and everything from 306 up, give 0xFFFF. Every field value
		// is at most 9111, so a caller can compare against 0xFFFF to detect a miss.
		default: regOut = 0xFFFF;
		}
		return regOut;
	}
	
	/**
	 * Maps a code to an index using its own literals rather than the fields, so editing the
	 * constructor does not change its answers. The average codes 9000 and up, odd codes below
	 * 3000, REG_INI and any other unlisted value return 255.
	 */
	public int RegisterToIndex(int reg) {
		// 255 is the result for any code without a case; the default branch leaves it untouched.
		int i = 255;
		switch (reg) {
		// Instantaneous codes 2 to 74 give 1 to 37, that is i = reg / 2. Code 40 gives 0x14 = 20,
		// and IndexToRegister(20) returns 40 again.
		case 2:
			i = 0x01;
			break;		
		case 4:
			i = 0x02;
			break;
		case 6:
			i = 0x03;
			break;		
		case 8:
			i = 0x04;
			break;		
		case 10:
			i = 0x05;
			break;
		case 12:
			i = 0x06;
			break;
		case 14:
			i = 0x07;
			break;
		case 16:
			i = 0x08;
			break;
		case 18:
			i = 0x09;
			break;
		case 20:
			i = 0x0A;
			break;
		case 22:
			i = 0x0B;
			break;
		case 24:
			i = 0x0C;
			break;
		case 26:
			i = 0x0D;
			break;
		case 28:
			i = 0x0E;
			break;
		case 30:
			i = 0x0F;
			break;
		case 32:
			i = 0x10;
			break;
		case 34:
			i = 0x11;
			break;
		case 36:
			i = 0x12;
			break;
		case 38:
			i = 0x13;
			break;
		case 40:
			i = 0x14;
			break;
		case 42:
			i = 0x15;
			break;
		case 44:
			i = 0x16;
			break;
		case 46:
			i = 0x17;
			break;
		case 48:
			i = 0x18;
			break;
		case 50:
			i = 0x19;
			break;
		case 52:
			i = 0x1A;
			break;
		case 54:
			i = 0x1B;
			break;
		case 56:
			i = 0x1C;
			break;
		case 58:
			i = 0x1D;
			break;
		case 60:
			i = 0x1E;
			break;
		case 62:
			i = 0x1F;
			break;
		case 64:
			i = 0x20;
			break;
		case 66:
			i = 0x21;
			break;
		case 68:
			i = 0x22;
			break;
		case 70:
			i = 0x23;
			break;
		case 72:
			i = 0x24;
			break;
		case 74:
			i = 0x25;
			break;
		// Energy and demand codes 200 to 214 give 0x26 to 0x2D, which is 38 to 45.
		// IndexToRegister(38) returns 200, so this range also comes back unchanged.
		case 200: // 0xC8
			i = 0x26;
			break;
		case 0xCA: //202
			i = 0x27;
			break;
		case 0xCC: //204
			i = 0x28;
			break;
		case 0xCE: // 206
			i = 0x29;
			break;
		case 0xD0: // 208
			i = 0x2A;
			break;
		case 0xD2: // 210
			i = 0x2B;
			break;
		case 0xD4: // 212
			i = 0x2C;
			break;
		case 0xD6: // 214
			i = 0x2D;
			break;
		// THD codes 3000 to 3007 give 0x122 to 0x129, that is 290 to 297, numbered after the last
		// harmonic index, 289.
		case 0xBB8: // 3000
			i = 0x122;
			break;
		case 0xBB9: // 3001
			i = 0x123;
			break;
		case 0xBBA: // 3002
			i = 0x124;
			break;
		case 0xBBB: // 3003
			i = 0x125;
			break;
		case 0xBBC: // 3004
			i = 0x126;
			break;
		case 0xBBD: // 3005
			i = 0x127;
			break;
		case 0xBBE: // 3006
			i = 0x128;
			break;
		case 0xBBF: // 3007
			i = 0x129;
			break;
		// Codes 3008 to 3011 give 0x2E to 0x31, that is 46 to 49, directly after the energy and
		// demand indices.
		case 0xBC0: // 3008
			i = 0x2E;
			break;
		case 0xBC1: // 3009
			i = 0x2F;
			break;
		case 0xBC2: // 3010
			i = 0x30;
			break;
		case 0xBC3: // 3011
			i = 0x31;
			break;
		// Harmonic codes 4000 to 4478 give 0x32 to 0x121: i = 50 + (reg − 4000) / 2, so 4018 gives
		// 59 and 4478 gives 289.
		case 0xFA0: // 4000
			i = 0x32;
			break;	
		case 0xFA2: // 4002
			i = 0x33;
			break;	
		case 0xFA4: // 4004
			i = 0x34;
			break;	
		case 0xFA6: // 4006
			i = 0x35;
			break;	
		case 0xFA8: // 4008
			i = 0x36;
			break;	
		case 0xFAA: // 4010
			i = 0x37;
			break;	
		case 0xFAC: // 4012
			i = 0x38;
			break;	
		case 0xFAE: // 4014
			i = 0x39;
			break;	
		case 0xFB0: // 4016
			i = 0x3A;
			break;	
		case 0xFB2: // 4018
			i = 0x3B;
			break;	
		case 0xFB4: // 4020
			i = 0x3C;
			break;	
		case 0xFB6: // 4022
			i = 0x3D;
			break;	
		case 0xFB8: // 4024
			i = 0x3E;
			break;	
		case 0xFBA: // 4026
			i = 0x3F;
			break;	
		case 0xFBC: // 4028
			i = 0x40;
			break;	
		case 0xFBE: // 4030
			i = 0x41;
			break;	
		case 0xFC0: // 4032
			i = 0x42;
			break;	
		case 0xFC2: // 4034
			i = 0x43;
			break;	
		case 0xFC4: // 4036
			i = 0x44;
			break;	
		case 0xFC6: // 4038
			i = 0x45;
			break;	
		case 0xFC8: // 4040
			i = 0x46;
			break;	
		case 0xFCA: // 4042
			i = 0x47;
			break;	
		case 0xFCC: // 4044
			i = 0x48;
			break;	
		case 0xFCE: // 4046
			i = 0x49;
			break;	
		case 0xFD0: // 4048
			i = 0x4A;
			break;	
		case 0xFD2: // 4050
			i = 0x4B;
			break;	
		case 0xFD4: // 4052
			i = 0x4C;
			break;	
		case 0xFD6: // 4054
			i = 0x4D;
			break;	
		case 0xFD8: // 4056
			i = 0x4E;
			break;	
		case 0xFDA: // 4058
			i = 0x4F;
			break;	
		case 0xFDC: // 4060
			i = 0x50;
			break;	
		case 0xFDE: // 4062
			i = 0x51;
			break;	
		case 0xFE0: // 4064
			i = 0x52;
			break;	
		case 0xFE2: // 4066
			i = 0x53;
			break;	
		case 0xFE4: // 4068
			i = 0x54;
			break;	
		case 0xFE6: // 4070
			i = 0x55;
			break;	
		case 0xFE8: // 4072
			i = 0x56;
			break;	
		case 0xFEA: // 4074
			i = 0x57;
			break;	
		case 0xFEC: // 4076
			i = 0x58;
			break;	
		case 0xFEE: // 4078
			i = 0x59;
			break;	
		// U2 block: 4080 gives 0x5A = 90 by the same formula, up to 0x81 = 129 at 4158.
		case 0xFF0: // 4080
			i = 0x5A;
			break;	
		case 0xFF2: // 4082
			i = 0x5B;
			break;	
		case 0xFF4: // 4084
			i = 0x5C;
			break;	
		case 0xFF6: // 4086
			i = 0x5D;
			break;	
		case 0xFF8: // 4088
			i = 0x5E;
			break;	
		case 0xFFA: // 4090
			i = 0x5F;
			break;	
		case 0xFFC: // 4092
			i = 0x60;
			break;	
		case 0xFFE: // 4094
			i = 0x61;
			break;	
		case 0x1000: // 4096
			i = 0x62;
			break;	
		case 0x1002: // 4098
			i = 0x63;
			break;	
		case 0x1004: // 4100
			i = 0x64;
			break;	
		case 0x1006: // 4102
			i = 0x65;
			break;	
		case 0x1008: // 4104
			i = 0x66;
			break;	
		case 0x100A: // 4106
			i = 0x67;
			break;	
		case 0x100C: // 4108
			i = 0x68;
			break;	
		case 0x100E: // 4110
			i = 0x69;
			break;	
		case 0x1010: // 4112
			i = 0x6A;
			break;	
		case 0x1012: // 4114
			i = 0x6B;
			break;	
		case 0x1014: // 4116
			i = 0x6C;
			break;	
		case 0x1016: // 4118
			i = 0x6D;
			break;	
		case 0x1018: // 4120
			i = 0x6E;
			break;	
		case 0x101A: // 4122
			i = 0x6F;
			break;	
		case 0x101C: // 4124
			i = 0x70;
			break;	
		case 0x101E: // 4126
			i = 0x71;
			break;	
		case 0x1020: // 4128
			i = 0x72;
			break;	
		case 0x1022: // 4130
			i = 0x73;
			break;	
		case 0x1024: // 4132
			i = 0x74;
			break;	
		case 0x1026: // 4134
			i = 0x75;
			break;	
		case 0x1028: // 4136
			i = 0x76;
			break;	
		case 0x102A: // 4138
			i = 0x77;
			break;	
		case 0x102C: // 4140
			i = 0x78;
			break;	
		case 0x102E: // 4142
			i = 0x79;
			break;	
		case 0x1030: // 4144
			i = 0x7A;
			break;	
		case 0x1032: // 4146
			i = 0x7B;
			break;	
		case 0x1034: // 4148
			i = 0x7C;
			break;	
		case 0x1036: // 4150
			i = 0x7D;
			break;	
		case 0x1038: // 4152
			i = 0x7E;
			break;	
		case 0x103A: // 4154
			i = 0x7F;
			break;	
		case 0x103C: // 4156
			i = 0x80;
			break;	
		case 0x103E: // 4158
			i = 0x81;
			break;	
		// U3 block: 4160 gives 0x82 = 130, and 4238 gives 0xA9 = 169.
		case 0x1040: // 4160
			i = 0x82;
			break;	
		case 0x1042: // 4162
			i = 0x83;
			break;	
		case 0x1044: // 4164
			i = 0x84;
			break;	
		case 0x1046: // 4166
			i = 0x85;
			break;	
		case 0x1048: // 4168
			i = 0x86;
			break;	
		case 0x104A: // 4170
			i = 0x87;
			break;	
		case 0x104C: // 4172
			i = 0x88;
			break;	
		case 0x104E: // 4174
			i = 0x89;
			break;	
		case 0x1050: // 4176
			i = 0x8A;
			break;	
		case 0x1052: // 4178
			i = 0x8B;
			break;	
		case 0x1054: // 4180
			i = 0x8C;
			break;	
		case 0x1056: // 4182
			i = 0x8D;
			break;	
		case 0x1058: // 4184
			i = 0x8E;
			break;	
		case 0x105A: // 4186
			i = 0x8F;
			break;	
		case 0x105C: // 4188
			i = 0x90;
			break;	
		case 0x105E: // 4190
			i = 0x91;
			break;	
		case 0x1060: // 4192
			i = 0x92;
			break;	
		case 0x1062: // 4194
			i = 0x93;
			break;	
		case 0x1064: // 4196
			i = 0x94;
			break;	
		case 0x1066: // 4198
			i = 0x95;
			break;	
		case 0x1068: // 4200
			i = 0x96;
			break;	
		case 0x106A: // 4202
			i = 0x97;
			break;	
		case 0x106C: // 4204
			i = 0x98;
			break;	
		case 0x106E: // 4206
			i = 0x99;
			break;	
		case 0x1070: // 4208
			i = 0x9A;
			break;	
		case 0x1072: // 4210
			i = 0x9B;
			break;	
		case 0x1074: // 4212
			i = 0x9C;
			break;	
		case 0x1076: // 4214
			i = 0x9D;
			break;	
		case 0x1078: // 4216
			i = 0x9E;
			break;	
		case 0x107A: // 4218
			i = 0x9F;
			break;	
		case 0x107C: // 4220
			i = 0xA0;
			break;	
		case 0x107E: // 4222
			i = 0xA1;
			break;	
		case 0x1080: // 4224
			i = 0xA2;
			break;	
		case 0x1082: // 4226
			i = 0xA3;
			break;	
		case 0x1084: // 4228
			i = 0xA4;
			break;	
		case 0x1086: // 4230
			i = 0xA5;
			break;	
		case 0x1088: // 4232
			i = 0xA6;
			break;	
		case 0x108A: // 4234
			i = 0xA7;
			break;	
		case 0x108C: // 4236
			i = 0xA8;
			break;	
		case 0x108E: // 4238
			i = 0xA9;
			break;	
		// From 4240 to 4318 the index runs 170 to 209 for the I1 harmonics.
		case 0x1090: // 4240 0xAA 170
			i = 0xAA;
			break;	
		case 0x1092: // 4242
			i = 0xAB;
			break;	
		case 0x1094: // 4244
			i = 0xAC;
			break;	
		case 0x1096: // 4246
			i = 0xAD;
			break;	
		case 0x1098: // 4248
			i = 0xAE;
			break;	
		case 0x109A: // 4250
			i = 0xAF;
			break;	
		case 0x109C: // 4252
			i = 0xB0;
			break;	
		case 0x109E: // 4254
			i = 0xB1;
			break;	
		case 0x10A0: // 4256
			i = 0xB2;
			break;	
		case 0x10A2: // 4258
			i = 0xB3;
			break;	
		case 0x10A4: // 4260
			i = 0xB4;
			break;	
		case 0x10A6: // 4262
			i = 0xB5;
			break;	
		case 0x10A8: // 4264
			i = 0xB6;
			break;	
		case 0x10AA: // 4266
			i = 0xB7;
			break;	
		case 0x10AC: // 4268
			i = 0xB8;
			break;	
		case 0x10AE: // 4270
			i = 0xB9;
			break;	
		case 0x10B0: // 4272
			i = 0xBA;
			break;	
		case 0x10B2: // 4274
			i = 0xBB;
			break;	
		case 0x10B4: // 4276
			i = 0xBC;
			break;	
		case 0x10B6: // 4278
			i = 0xBD;
			break;	
		case 0x10B8: // 4280
			i = 0xBE;
			break;	
		case 0x10BA: // 4282
			i = 0xBF;
			break;	
		case 0x10BC: // 4284
			i = 0xC0;
			break;	
		case 0x10BE: // 4286
			i = 0xC1;
			break;	
		case 0x10C0: // 4288
			i = 0xC2;
			break;	
		case 0x10C2: // 4290
			i = 0xC3;
			break;	
		case 0x10C4: // 4292
			i = 0xC4;
			break;	
		case 0x10C6: // 4294
			i = 0xC5;
			break;	
		case 0x10C8: // 4296
			i = 0xC6;
			break;	
		case 0x10CA: // 4298
			i = 0xC7;
			break;	
		case 0x10CC: // 4300
			i = 0xC8;
			break;	
		case 0x10CE: // 4302
			i = 0xC9;
			break;	
		case 0x10D0: // 4304
			i = 0xCA;
			break;	
		case 0x10D2: // 4306
			i = 0xCB;
			break;	
		case 0x10D4: // 4308
			i = 0xCC;
			break;	
		case 0x10D6: // 4310
			i = 0xCD;
			break;	
		case 0x10D8: // 4312
			i = 0xCE;
			break;	
		case 0x10DA: // 4314
			i = 0xCF;
			break;	
		case 0x10DC: // 4316
			i = 0xD0;
			break;	
		case 0x10DE: // 4318
			i = 0xD1;
			break;	
		// I2 block: 4320 gives 0xD2 = 210, up to 0xF9 = 249 at 4398.
		case 0x10E0: // 4320
			i = 0xD2;
			break;	
		case 0x10E2: // 4322
			i = 0xD3;
			break;	
		case 0x10E4: // 4324
			i = 0xD4;
			break;	
		case 0x10E6: // 4326
			i = 0xD5;
			break;	
		case 0x10E8: // 4328
			i = 0xD6;
			break;	
		case 0x10EA: // 4330
			i = 0xD7;
			break;	
		case 0x10EC: // 4332
			i = 0xD8;
			break;	
		case 0x10EE: // 4334
			i = 0xD9;
			break;	
		case 0x10F0: // 4336
			i = 0xDA;
			break;	
		case 0x10F2: // 4338
			i = 0xDB;
			break;	
		case 0x10F4: // 4340
			i = 0xDC;
			break;	
		case 0x10F6: // 4342
			i = 0xDD;
			break;	
		case 0x10F8: // 4344
			i = 0xDE;
			break;	
		case 0x10FA: // 4346
			i = 0xDF;
			break;	
		case 0x10FC: // 4348
			i = 0xE0;
			break;	
		case 0x10FE: // 4350
			i = 0xE1;
			break;	
		case 0x1100: // 4352
			i = 0xE2;
			break;	
		case 0x1102: // 4354
			i = 0xE3;
			break;	
		case 0x1104: // 4356
			i = 0xE4;
			break;	
		case 0x1106: // 4358
			i = 0xE5;
			break;	
		case 0x1108: // 4360
			i = 0xE6;
			break;	
		case 0x110A: // 4362
			i = 0xE7;
			break;	
		case 0x110C: // 4364
			i = 0xE8;
			break;	
		case 0x110E: // 4366
			i = 0xE9;
			break;	
		case 0x1110: // 4368
			i = 0xEA;
			break;	
		case 0x1112: // 4370
			i = 0xEB;
			break;	
		case 0x1114: // 4372
			i = 0xEC;
			break;	
		case 0x1116: // 4374
			i = 0xED;
			break;	
		case 0x1118: // 4376
			i = 0xEE;
			break;	
		case 0x111A: // 4378
			i = 0xEF;
			break;	
		case 0x111C: // 4380
			i = 0xF0;
			break;	
		case 0x111E: // 4382
			i = 0xF1;
			break;	
		case 0x1120: // 4384
			i = 0xF2;
			break;	
		case 0x1122: // 4386
			i = 0xF3;
			break;	
		case 0x1124: // 4388
			i = 0xF4;
			break;	
		case 0x1126: // 4390
			i = 0xF5;
			break;	
		case 0x1128: // 4392
			i = 0xF6;
			break;	
		case 0x112A: // 4394 0xF7 247
			i = 0xF7;
			break;	
		case 0x112C: // 4396
			i = 0xF8;	
			break;
		case 0x112E: // 4398
			i = 0xF9;
			break;
		// I3 block: 4400 gives 0xFA = 250, and the indices climb past 0xFF a few cases below.
		case 0x1130: // 4400
			i = 0xFA;	
			break;
		case 0x1132: // 4402
			i = 0xFB;
			break;
		case 0x1134: // 4404
			i = 0xFC;
			break;
		case 0x1136: // 4406 0xFD 253
			i = 0xFD;
			break;
		case 0x1138: // 4408
			i = 0xFE;
			break;
		case 0x113A: // 4410
			i = 0xFF;
			break;
		case 0x113C: // 4412
			// From here the indices exceed 0xFF and need more than 8 bits; the int return type
			// holds them unchanged up to 0x129.
			i = 0x100;
			break; // 256
		case 0x113E: // 4414
			i = 0x101; // 257
			break;
		case 0x1140: // 4416
			i = 0x102;
			break;
		case 0x1142: // 4418
			i = 0x103;
			break;
		case 0x1144: // 4420
			i = 0x104;
			break;
		case 0x1146: // 4422
			i = 0x105;
			break;
		case 0x1148: // 4424
			i = 0x106;
			break;
		case 0x114A: // 4426
			i = 0x107;
			break;
		case 0x114C: // 4428
			i = 0x108;
			break;
		case 0x114E: // 4430
			i = 0x109;
			break;
		case 0x1150: // 4432
			i = 0x10A;
			break;
		case 0x1152: // 4434
			i = 0x10B;
			break;
		case 0x1154: // 4436
			i = 0x10C;
			break;
		case 0x1156: // 4438
			i = 0x10D;
			break;
		case 0x1158: // 4440
			i = 0x10E;
			break;
		case 0x115A: // 4442
			i = 0x10F;
			break;
		case 0x115C: // 4444
			i = 0x110;
			break;
		case 0x115E: // 4446
			i = 0x111;
			break;
		case 0x1160: // 4448
			i = 0x112;
			break;
		case 0x1162: // 4450
			i = 0x113;
			break;
		case 0x1164: // 4452
			i = 0x114;
			break;
		case 0x1166: // 4454
			i = 0x115;
			break;
		case 0x1168: // 4456
			i = 0x116;
			break;
		case 0x116A: // 4458
			i = 0x117;
			break;
		case 0x116C: // 4460
			i = 0x118;
			break;
		case 0x116E: // 4462
			i = 0x119;
			break;
		case 0x1170: // 4464
			i = 0x11A;
			break;
		case 0x1172: // 4466
			i = 0x11B;
			break;
		case 0x1174: // 4468
			i = 0x11C;
			break;
		case 0x1176: // 4470
			i = 0x11D;
			break;
		case 0x1178: // 4472
			i = 0x11E;
			break;
		case 0x117A: // 4474
			i = 0x11F;
			break;
		case 0x117C: // 4476
			i = 0x120;
			break;
		case 0x117E: // 4478
			i = 0x121; // 289
			break;
		// Any code without a case, including 0, negatives and 9000 to 9111, leaves i at 255.
		default:
			break;
		}
		return i;
	}

}
