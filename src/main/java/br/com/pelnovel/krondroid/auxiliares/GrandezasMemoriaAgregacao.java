/*
 * Maps a numeric position in the meter's aggregation memory to a readable quantity label, with the
 * layout of labels chosen by the meter's protocol version. The constructor reads the static
 * Medidor.versao once and fills a 200-slot string array with one of three fixed tables: one for
 * 0x30, one for 0x28, and a default table for every other value. Callers then read labels only
 * through get, which indexes that array directly. Because the version is read at construction, an
 * instance must be created after Medidor.versao has been set. It keeps the table it chose even if
 * the version changes later.
 */
package br.com.pelnovel.krondroid.auxiliares;

import br.com.pelnovel.krondroid.model.Medidor;

/**
 * Nothing here is static, so two instances created under different Medidor.versao values hold
 * different tables and can return different labels for the same index; for example, index 9 reads
 * as harmonic order 1 under 0x30 but as order 2 under 0x28.
 */
public class GrandezasMemoriaAgregacao {
    
    /**
     * Label table indexed by position in the aggregation record. Its length is fixed at 200 by the
     * constructor, while the filled part ends at index 155 for 0x30 and 0x28 and at index 170 for
     * other versions, so the slots after that stay null.
     */
    private String grandezas[];
    
    /**
     * The version test runs before the table is filled, so only one branch writes to it; 0x30 is
     * checked first, then 0x28, and any other value falls through to the last table.
     */
    public GrandezasMemoriaAgregacao(){
     
        // Both flags come from the same static field read at this moment; if that field changes
        // later, this instance keeps the table chosen here.
        boolean iskE28 = (Medidor.versao == 0x28 ? true: false);
        // At most one flag can be true because the field is compared against two different values,
        // which is why the nested if below only needs to look at one flag at a time.
        boolean iskE30 = (Medidor.versao == 0x30 ? true: false);
        
        // Sized larger than any table below needs: the largest, the default one, uses indices 0 to
        // 170, which leaves 29 null slots that get still returns without error.
        grandezas = new String[200];
        
        if (iskE30) {
            // versao 0x30
            grandezas[0] = "Va";
            grandezas[1] = "Vb";
            grandezas[2] = "Vc";
            grandezas[3] = "THD U1";
            grandezas[4] = "THD U2";
            grandezas[5] = "THD U3";
            grandezas[6] = "THD_A U1";
            grandezas[7] = "THD_A U2";
            grandezas[8] = "THD_A U3";
            // Unlike the other two tables, this one includes harmonic order 1 and stops at order
            // 21. Each voltage phase gets 18 slots (orders 1 to 15 plus 17, 19 and 21), so V1
            // spans indices 9 to 26, V2 27 to 44 and V3 45 to 62.
            grandezas[9] = "Harmonica V1 - 1";
            grandezas[10] = "Harmonica V1 - 2";
            grandezas[11] = "Harmonica V1 - 3";
            grandezas[12] = "Harmonica V1 - 4";
            grandezas[13] = "Harmonica V1 - 5";
            grandezas[14] = "Harmonica V1 - 6";
            grandezas[15] = "Harmonica V1 - 7";
            grandezas[16] = "Harmonica V1 - 8";
            grandezas[17] = "Harmonica V1 - 9";
            grandezas[18] = "Harmonica V1 - 10";
            grandezas[19] = "Harmonica V1 - 11";
            grandezas[20] = "Harmonica V1 - 12";
            grandezas[21] = "Harmonica V1 - 13";
            grandezas[22] = "Harmonica V1 - 14";
            grandezas[23] = "Harmonica V1 - 15";
            grandezas[24] = "Harmonica V1 - 17";
            grandezas[25] = "Harmonica V1 - 19";
            grandezas[26] = "Harmonica V1 - 21";
            grandezas[27] = "Harmonica V2 - 1";
            grandezas[28] = "Harmonica V2 - 2";
            grandezas[29] = "Harmonica V2 - 3";
            grandezas[30] = "Harmonica V2 - 4";
            grandezas[31] = "Harmonica V2 - 5";
            grandezas[32] = "Harmonica V2 - 6";
            grandezas[33] = "Harmonica V2 - 7";
            grandezas[34] = "Harmonica V2 - 8";
            grandezas[35] = "Harmonica V2 - 9";
            grandezas[36] = "Harmonica V2 - 10";
            grandezas[37] = "Harmonica V2 - 11";
            grandezas[38] = "Harmonica V2 - 12";
            grandezas[39] = "Harmonica V2 - 13";
            grandezas[40] = "Harmonica V2 - 14";
            grandezas[41] = "Harmonica V2 - 15";
            grandezas[42] = "Harmonica V2 - 17";
            grandezas[43] = "Harmonica V2 - 19";
            grandezas[44] = "Harmonica V2 - 21";
            grandezas[45] = "Harmonica V3 - 1";
            grandezas[46] = "Harmonica V3 - 2";
            grandezas[47] = "Harmonica V3 - 3";
            grandezas[48] = "Harmonica V3 - 4";
            grandezas[49] = "Harmonica V3 - 5";
            grandezas[50] = "Harmonica V3 - 6";
            grandezas[51] = "Harmonica V3 - 7";
            grandezas[52] = "Harmonica V3 - 8";
            grandezas[53] = "Harmonica V3 - 9";
            grandezas[54] = "Harmonica V3 - 10";
            grandezas[55] = "Harmonica V3 - 11";
            grandezas[56] = "Harmonica V3 - 12";
            grandezas[57] = "Harmonica V3 - 13";
            grandezas[58] = "Harmonica V3 - 14";
            grandezas[59] = "Harmonica V3 - 15";
            grandezas[60] = "Harmonica V3 - 17";
            grandezas[61] = "Harmonica V3 - 19";
            grandezas[62] = "Harmonica V3 - 21";
            // Current harmonics skip orders 8, 10, 12 and 14 after order 7, giving 13 slots per
            // phase (orders 1 to 7 and the odd orders 9 to 19); I1 starts at 63, I2 at 76 and I3
            // at 89, ending at 101.
            grandezas[63] = "Harmonica I1 - 1";
            grandezas[64] = "Harmonica I1 - 2";
            grandezas[65] = "Harmonica I1 - 3";
            grandezas[66] = "Harmonica I1 - 4";
            grandezas[67] = "Harmonica I1 - 5";
            grandezas[68] = "Harmonica I1 - 6";
            grandezas[69] = "Harmonica I1 - 7";
            grandezas[70] = "Harmonica I1 - 9";
            grandezas[71] = "Harmonica I1 - 11";
            grandezas[72] = "Harmonica I1 - 13";
            grandezas[73] = "Harmonica I1 - 15";
            grandezas[74] = "Harmonica I1 - 17";
            grandezas[75] = "Harmonica I1 - 19";
            grandezas[76] = "Harmonica I2 - 1";
            grandezas[77] = "Harmonica I2 - 2";
            grandezas[78] = "Harmonica I2 - 3";
            grandezas[79] = "Harmonica I2 - 4";
            grandezas[80] = "Harmonica I2 - 5";
            grandezas[81] = "Harmonica I2 - 6";
            grandezas[82] = "Harmonica I2 - 7";
            grandezas[83] = "Harmonica I2 - 9";
            grandezas[84] = "Harmonica I2 - 11";
            grandezas[85] = "Harmonica I2 - 13";
            grandezas[86] = "Harmonica I2 - 15";
            grandezas[87] = "Harmonica I2 - 17";
            grandezas[88] = "Harmonica I2 - 19";
            grandezas[89] = "Harmonica I3 - 1";
            grandezas[90] = "Harmonica I3 - 2";
            grandezas[91] = "Harmonica I3 - 3";
            grandezas[92] = "Harmonica I3 - 4";
            grandezas[93] = "Harmonica I3 - 5";
            grandezas[94] = "Harmonica I3 - 6";
            grandezas[95] = "Harmonica I3 - 7";
            grandezas[96] = "Harmonica I3 - 9";
            grandezas[97] = "Harmonica I3 - 11";
            grandezas[98] = "Harmonica I3 - 13";
            grandezas[99] = "Harmonica I3 - 15";
            grandezas[100] = "Harmonica I3 - 17";
            grandezas[101] = "Harmonica I3 - 19";
            // The harmonic blocks end at 9 + 3·18 + 3·13 = 102, so the non-harmonic quantities
            // start here; changing any harmonic count above shifts every label from this index on.
            grandezas[102] = "Desequilíbrio de Tensão (K)";
            grandezas[103] = "PST Fase 1";
            grandezas[104] = "PST Fase 2";
            grandezas[105] = "PST Fase 3";
            // This version has two frequency entries where the other tables have one, which pushes
            // each later quantity one more slot past the end of the harmonic blocks.
            grandezas[106] = "Frequência IEC";
            grandezas[107] = "Frequência F1";
            // Line voltages, currents and powers here use numbered phases (V12, I1, P1), whereas
            // the 0x28 and default tables name the same kinds of quantity with the letters a, b
            // and c.
            grandezas[108] = "V0";
            grandezas[109] = "V12";
            grandezas[110] = "V23";
            grandezas[111] = "V31";
            grandezas[112] = "I0";
            grandezas[113] = "IN";
            grandezas[114] = "I1";
            grandezas[115] = "I2";
            grandezas[116] = "I3";
            grandezas[117] = "P0";
            grandezas[118] = "P1";
            grandezas[119] = "P2";
            grandezas[120] = "P3";
            grandezas[121] = "S0";
            grandezas[122] = "S1";
            grandezas[123] = "S2";
            grandezas[124] = "S3";
            grandezas[125] = "Q0";
            grandezas[126] = "Q1";
            grandezas[127] = "Q2";
            grandezas[128] = "Q3";
            grandezas[129] = "FP0";
            grandezas[130] = "FP1";
            grandezas[131] = "FP2";
            grandezas[132] = "FP3";
            grandezas[133] = "FP de Deslocamento 0";
            grandezas[134] = "FP de Deslocamento 1";
            grandezas[135] = "FP de Deslocamento 2";
            grandezas[136] = "FP de Deslocamento 3";
            grandezas[137] = "THD I1";
            grandezas[138] = "THD I2";
            grandezas[139] = "THD I3";
            grandezas[140] = "THD_A I1";
            grandezas[141] = "THD_A I2";
            grandezas[142] = "THD_A I3";
            // Energy and demand entries EA+, ER+, EA-, ER-, MDA, DA, MDS and DS occupy indices 143
            // to 150 only in this table; the other two tables have no labels for them.
            grandezas[143] = "EA+";
            grandezas[144] = "ER+";
            grandezas[145] = "EA-";
            grandezas[146] = "ER-";
            grandezas[147] = "MDA";
            grandezas[148] = "DA";
            grandezas[149] = "MDS";
            grandezas[150] = "DS";
            // The table closes with five ERRO labels at 151 to 155; get at indices 156 to 199 then
            // returns null for this version rather than a label.
            grandezas[151] = "ERRO";
            grandezas[152] = "ERRO";
            grandezas[153] = "ERRO";
            grandezas[154] = "ERRO";
            grandezas[155] = "ERRO";            
        } else {
            // Reached only when the version is not 0x30; a version that is neither 0x30 nor 0x28
            // goes to the inner else.
            if (iskE28) {
              // versao 0x28
              grandezas[0] = "Va";
              grandezas[1] = "Vb";
              grandezas[2] = "Vc";
              grandezas[3] = "THD U1";
              grandezas[4] = "THD U2";
              grandezas[5] = "THD U3";
              grandezas[6] = "THD_A U1";
              grandezas[7] = "THD_A U2";
              grandezas[8] = "THD_A U3";
              grandezas[9] = "Harmonica V1 - 2";
              grandezas[10] = "Harmonica V1 - 3";
              grandezas[11] = "Harmonica V1 - 4";
              grandezas[12] = "Harmonica V1 - 5";
              grandezas[13] = "Harmonica V1 - 6";
              grandezas[14] = "Harmonica V1 - 7";
              grandezas[15] = "Harmonica V1 - 8";
              grandezas[16] = "Harmonica V1 - 9";
              grandezas[17] = "Harmonica V1 - 10";
              grandezas[18] = "Harmonica V1 - 11";
              grandezas[19] = "Harmonica V1 - 12";
              grandezas[20] = "Harmonica V1 - 13";
              grandezas[21] = "Harmonica V1 - 14";
              grandezas[22] = "Harmonica V1 - 15";
              grandezas[23] = "Harmonica V1 - 17";
              grandezas[24] = "Harmonica V1 - 19";
              grandezas[25] = "Harmonica V1 - 21";
              grandezas[26] = "Harmonica V1 - 23";
              grandezas[27] = "Harmonica V1 - 25";
              grandezas[28] = "Harmonica V2 - 2";
              grandezas[29] = "Harmonica V2 - 3";
              grandezas[30] = "Harmonica V2 - 4";
              grandezas[31] = "Harmonica V2 - 5";
              grandezas[32] = "Harmonica V2 - 6";
              grandezas[33] = "Harmonica V2 - 7";
              grandezas[34] = "Harmonica V2 - 8";
              grandezas[35] = "Harmonica V2 - 9";
              grandezas[36] = "Harmonica V2 - 10";
              grandezas[37] = "Harmonica V2 - 11";
              grandezas[38] = "Harmonica V2 - 12";
              grandezas[39] = "Harmonica V2 - 13";
              grandezas[40] = "Harmonica V2 - 14";
              grandezas[41] = "Harmonica V2 - 15";
              grandezas[42] = "Harmonica V2 - 17";
              grandezas[43] = "Harmonica V2 - 19";
              grandezas[44] = "Harmonica V2 - 21";
              grandezas[45] = "Harmonica V2 - 23";
              grandezas[46] = "Harmonica V2 - 25";
              grandezas[47] = "Harmonica V3 - 2";
              grandezas[48] = "Harmonica V3 - 3";
              grandezas[49] = "Harmonica V3 - 4";
              grandezas[50] = "Harmonica V3 - 5";
              grandezas[51] = "Harmonica V3 - 6";
              grandezas[52] = "Harmonica V3 - 7";
              grandezas[53] = "Harmonica V3 - 8";
              grandezas[54] = "Harmonica V3 - 9";
              grandezas[55] = "Harmonica V3 - 10";
              grandezas[56] = "Harmonica V3 - 11";
              grandezas[57] = "Harmonica V3 - 12";
              grandezas[58] = "Harmonica V3 - 13";
              grandezas[59] = "Harmonica V3 - 14";
              grandezas[60] = "Harmonica V3 - 15";
              grandezas[61] = "Harmonica V3 - 17";
              grandezas[62] = "Harmonica V3 - 19";
              grandezas[63] = "Harmonica V3 - 21";
              grandezas[64] = "Harmonica V3 - 23";
              grandezas[65] = "Harmonica V3 - 25";
              // Current harmonics per phase cover orders 2 to 7 and then the odd orders 9 to 25,
              // 15 slots each, so I1 is 66–80, I2 81–95 and I3 96–110.
              grandezas[66] = "Harmonica I1 - 2";
              grandezas[67] = "Harmonica I1 - 3";
              grandezas[68] = "Harmonica I1 - 4";
              grandezas[69] = "Harmonica I1 - 5";
              grandezas[70] = "Harmonica I1 - 6";
              grandezas[71] = "Harmonica I1 - 7";
              grandezas[72] = "Harmonica I1 - 9";
              grandezas[73] = "Harmonica I1 - 11";
              grandezas[74] = "Harmonica I1 - 13";
              grandezas[75] = "Harmonica I1 - 15";
              grandezas[76] = "Harmonica I1 - 17";
              grandezas[77] = "Harmonica I1 - 19";
              grandezas[78] = "Harmonica I1 - 21";
              grandezas[79] = "Harmonica I1 - 23";
              grandezas[80] = "Harmonica I1 - 25";
              grandezas[81] = "Harmonica I2 - 2";
              grandezas[82] = "Harmonica I2 - 3";
              grandezas[83] = "Harmonica I2 - 4";
              grandezas[84] = "Harmonica I2 - 5";
              grandezas[85] = "Harmonica I2 - 6";
              grandezas[86] = "Harmonica I2 - 7";
              grandezas[87] = "Harmonica I2 - 9";
              grandezas[88] = "Harmonica I2 - 11";
              grandezas[89] = "Harmonica I2 - 13";
              grandezas[90] = "Harmonica I2 - 15";
              grandezas[91] = "Harmonica I2 - 17";
              grandezas[92] = "Harmonica I2 - 19";
              grandezas[93] = "Harmonica I2 - 21";
              grandezas[94] = "Harmonica I2 - 23";
              grandezas[95] = "Harmonica I2 - 25";
              grandezas[96] = "Harmonica I3 - 2";
              grandezas[97] = "Harmonica I3 - 3";
              grandezas[98] = "Harmonica I3 - 4";
              grandezas[99] = "Harmonica I3 - 5";
              grandezas[100] = "Harmonica I3 - 6";
              grandezas[101] = "Harmonica I3 - 7";
              grandezas[102] = "Harmonica I3 - 9";
              grandezas[103] = "Harmonica I3 - 11";
              grandezas[104] = "Harmonica I3 - 13";
              grandezas[105] = "Harmonica I3 - 15";
              grandezas[106] = "Harmonica I3 - 17";
              grandezas[107] = "Harmonica I3 - 19";
              grandezas[108] = "Harmonica I3 - 21";
              grandezas[109] = "Harmonica I3 - 23";
              grandezas[110] = "Harmonica I3 - 25";
              // The non-harmonic block starts at 9 + 3·19 + 3·15 = 111. From here to 150 the
              // labels match the default table's 126–165 in the same order, offset by 15 slots.
              grandezas[111] = "Desequilíbrio de Tensão (K)";
              grandezas[112] = "PST Fase 1";
              grandezas[113] = "PST Fase 2";
              grandezas[114] = "PST Fase 3";
              // Only one frequency entry here, so V0 follows directly at 116, unlike the two-entry
              // layout of the 0x30 table.
              grandezas[115] = "Frequência";
              grandezas[116] = "V0";
              grandezas[117] = "Vab";
              grandezas[118] = "Vbc";
              grandezas[119] = "Vca";
              grandezas[120] = "I0";
              grandezas[121] = "IN";
              grandezas[122] = "Ia";
              grandezas[123] = "Ib";
              grandezas[124] = "Ic";
              grandezas[125] = "P0";
              grandezas[126] = "Pa";
              grandezas[127] = "Pb";
              grandezas[128] = "Pc";
              grandezas[129] = "S0";
              grandezas[130] = "Sa";
              grandezas[131] = "Sb";
              grandezas[132] = "Sc";
              grandezas[133] = "Q0";
              grandezas[134] = "Qa";
              grandezas[135] = "Qb";
              grandezas[136] = "Qc";
              grandezas[137] = "FP0";
              grandezas[138] = "FPa";
              grandezas[139] = "FPb";
              grandezas[140] = "FPc";
              grandezas[141] = "FP D 0";
              grandezas[142] = "FP D a";
              grandezas[143] = "FP D b";
              grandezas[144] = "FP D c";
              grandezas[145] = "THD Ia";
              grandezas[146] = "THD Ib";
              grandezas[147] = "THD Ic";
              grandezas[148] = "THD A Ia";
              grandezas[149] = "THD A Ib";
              grandezas[150] = "THD A Ic";
              // Five ERRO entries at 151 to 155 end this table, as in the 0x30 table, so both fill
              // the same 156 slots even though their contents differ.
              grandezas[151] = "ERRO";
              grandezas[152] = "ERRO";
              grandezas[153] = "ERRO";
              grandezas[154] = "ERRO";
              grandezas[155] = "ERRO";
              
            } else {
                // demais versoes
                grandezas[0] = "Va";
                grandezas[1] = "Vb";
                grandezas[2] = "Vc";
                grandezas[3] = "THD U1";
                grandezas[4] = "THD U2";
                grandezas[5] = "THD U3";
                grandezas[6] = "THD_A U1";
                grandezas[7] = "THD_A U2";
                grandezas[8] = "THD_A U3";
                grandezas[9] = "Harmonica V1 - 2";
                grandezas[10] = "Harmonica V1 - 3";
                grandezas[11] = "Harmonica V1 - 4";
                grandezas[12] = "Harmonica V1 - 5";
                grandezas[13] = "Harmonica V1 - 6";
                grandezas[14] = "Harmonica V1 - 7";
                grandezas[15] = "Harmonica V1 - 8";
                grandezas[16] = "Harmonica V1 - 9";
                grandezas[17] = "Harmonica V1 - 10";
                grandezas[18] = "Harmonica V1 - 11";
                grandezas[19] = "Harmonica V1 - 12";
                grandezas[20] = "Harmonica V1 - 13";
                grandezas[21] = "Harmonica V1 - 14";
                grandezas[22] = "Harmonica V1 - 15";
                // Orders 16, 18, 20, 22 and 24 appear only in this table. They are why V1 runs to
                // index 32 here, and why V2 and V3 start at 33 and 57.
                grandezas[23] = "Harmonica V1 - 16";
                grandezas[24] = "Harmonica V1 - 17";
                grandezas[25] = "Harmonica V1 - 18";
                grandezas[26] = "Harmonica V1 - 19";
                grandezas[27] = "Harmonica V1 - 20";
                grandezas[28] = "Harmonica V1 - 21";
                grandezas[29] = "Harmonica V1 - 22";
                grandezas[30] = "Harmonica V1 - 23";
                grandezas[31] = "Harmonica V1 - 24";
                grandezas[32] = "Harmonica V1 - 25";
                grandezas[33] = "Harmonica V2 - 2";
                grandezas[34] = "Harmonica V2 - 3";
                grandezas[35] = "Harmonica V2 - 4";
                grandezas[36] = "Harmonica V2 - 5";
                grandezas[37] = "Harmonica V2 - 6";
                grandezas[38] = "Harmonica V2 - 7";
                grandezas[39] = "Harmonica V2 - 8";
                grandezas[40] = "Harmonica V2 - 9";
                grandezas[41] = "Harmonica V2 - 10";
                grandezas[42] = "Harmonica V2 - 11";
                grandezas[43] = "Harmonica V2 - 12";
                grandezas[44] = "Harmonica V2 - 13";
                grandezas[45] = "Harmonica V2 - 14";
                grandezas[46] = "Harmonica V2 - 15";
                grandezas[47] = "Harmonica V2 - 16";
                grandezas[48] = "Harmonica V2 - 17";
                grandezas[49] = "Harmonica V2 - 18";
                grandezas[50] = "Harmonica V2 - 19";
                grandezas[51] = "Harmonica V2 - 20";
                grandezas[52] = "Harmonica V2 - 21";
                grandezas[53] = "Harmonica V2 - 22";
                grandezas[54] = "Harmonica V2 - 23";
                grandezas[55] = "Harmonica V2 - 24";
                grandezas[56] = "Harmonica V2 - 25";
                grandezas[57] = "Harmonica V3 - 2";
                grandezas[58] = "Harmonica V3 - 3";
                grandezas[59] = "Harmonica V3 - 4";
                grandezas[60] = "Harmonica V3 - 5";
                grandezas[61] = "Harmonica V3 - 6";
                grandezas[62] = "Harmonica V3 - 7";
                grandezas[63] = "Harmonica V3 - 8";
                grandezas[64] = "Harmonica V3 - 9";
                grandezas[65] = "Harmonica V3 - 10";
                grandezas[66] = "Harmonica V3 - 11";
                grandezas[67] = "Harmonica V3 - 12";
                grandezas[68] = "Harmonica V3 - 13";
                grandezas[69] = "Harmonica V3 - 14";
                grandezas[70] = "Harmonica V3 - 15";
                grandezas[71] = "Harmonica V3 - 16";
                grandezas[72] = "Harmonica V3 - 17";
                grandezas[73] = "Harmonica V3 - 18";
                grandezas[74] = "Harmonica V3 - 19";
                grandezas[75] = "Harmonica V3 - 20";
                grandezas[76] = "Harmonica V3 - 21";
                grandezas[77] = "Harmonica V3 - 22";
                grandezas[78] = "Harmonica V3 - 23";
                grandezas[79] = "Harmonica V3 - 24";
                grandezas[80] = "Harmonica V3 - 25";
                // Current harmonics use the same 15-slot layout as the 0x28 table (orders 2 to 7,
                // then the odd orders 9 to 25), so I1 is 81–95, I2 96–110 and I3 111–125.
                grandezas[81] = "Harmonica I1 - 2";
                grandezas[82] = "Harmonica I1 - 3";
                grandezas[83] = "Harmonica I1 - 4";
                grandezas[84] = "Harmonica I1 - 5";
                grandezas[85] = "Harmonica I1 - 6";
                grandezas[86] = "Harmonica I1 - 7";
                grandezas[87] = "Harmonica I1 - 9";
                grandezas[88] = "Harmonica I1 - 11";
                grandezas[89] = "Harmonica I1 - 13";
                grandezas[90] = "Harmonica I1 - 15";
                grandezas[91] = "Harmonica I1 - 17";
                grandezas[92] = "Harmonica I1 - 19";
                grandezas[93] = "Harmonica I1 - 21";
                grandezas[94] = "Harmonica I1 - 23";
                grandezas[95] = "Harmonica I1 - 25";
                grandezas[96] = "Harmonica I2 - 2";
                grandezas[97] = "Harmonica I2 - 3";
                grandezas[98] = "Harmonica I2 - 4";
                grandezas[99] = "Harmonica I2 - 5";
                grandezas[100] = "Harmonica I2 - 6";
                grandezas[101] = "Harmonica I2 - 7";
                grandezas[102] = "Harmonica I2 - 9";
                grandezas[103] = "Harmonica I2 - 11";
                grandezas[104] = "Harmonica I2 - 13";
                grandezas[105] = "Harmonica I2 - 15";
                grandezas[106] = "Harmonica I2 - 17";
                grandezas[107] = "Harmonica I2 - 19";
                grandezas[108] = "Harmonica I2 - 21";
                grandezas[109] = "Harmonica I2 - 23";
                grandezas[110] = "Harmonica I2 - 25";
                grandezas[111] = "Harmonica I3 - 2";
                grandezas[112] = "Harmonica I3 - 3";
                grandezas[113] = "Harmonica I3 - 4";
                grandezas[114] = "Harmonica I3 - 5";
                grandezas[115] = "Harmonica I3 - 6";
                grandezas[116] = "Harmonica I3 - 7";
                grandezas[117] = "Harmonica I3 - 9";
                grandezas[118] = "Harmonica I3 - 11";
                grandezas[119] = "Harmonica I3 - 13";
                grandezas[120] = "Harmonica I3 - 15";
                grandezas[121] = "Harmonica I3 - 17";
                grandezas[122] = "Harmonica I3 - 19";
                grandezas[123] = "Harmonica I3 - 21";
                grandezas[124] = "Harmonica I3 - 23";
                grandezas[125] = "Harmonica I3 - 25";
                // The non-harmonic block starts at 9 + 3·24 + 3·15 = 126. For example, get(126)
                // returns the voltage unbalance label under this table, while the same index
                // yields "Pa" under 0x28 and "Q1" under 0x30.
                grandezas[126] = "Desequilíbrio de Tensão (K)";
                grandezas[127] = "PST Fase 1";
                grandezas[128] = "PST Fase 2";
                grandezas[129] = "PST Fase 3";
                grandezas[130] = "Frequência";
                grandezas[131] = "V0";
                grandezas[132] = "Vab";
                grandezas[133] = "Vbc";
                grandezas[134] = "Vca";
                grandezas[135] = "I0";
                grandezas[136] = "IN";
                grandezas[137] = "Ia";
                grandezas[138] = "Ib";
                grandezas[139] = "Ic";
                grandezas[140] = "P0";
                grandezas[141] = "Pa";
                grandezas[142] = "Pb";
                grandezas[143] = "Pc";
                grandezas[144] = "S0";
                grandezas[145] = "Sa";
                grandezas[146] = "Sb";
                grandezas[147] = "Sc";
                grandezas[148] = "Q0";
                grandezas[149] = "Qa";
                grandezas[150] = "Qb";
                grandezas[151] = "Qc";
                grandezas[152] = "FP0";
                grandezas[153] = "FPa";
                grandezas[154] = "FPb";
                grandezas[155] = "FPc";
                grandezas[156] = "FP D 0";
                grandezas[157] = "FP D a";
                grandezas[158] = "FP D b";
                grandezas[159] = "FP D c";
                grandezas[160] = "THD Ia";
                grandezas[161] = "THD Ib";
                grandezas[162] = "THD Ic";
                grandezas[163] = "THD A Ia";
                grandezas[164] = "THD A Ib";
                grandezas[165] = "THD A Ic";
                // The closing five ERRO labels sit at 166 to 170, the last filled slots; indices
                // 171 to 199 stay null.
                grandezas[166] = "ERRO";
                grandezas[167] = "ERRO";
                grandezas[168] = "ERRO";
                grandezas[169] = "ERRO";
                grandezas[170] = "ERRO";
            }
        }
    }
    
    /**
     * Returns the label stored at index without checking the version again, so the result reflects
     * the table chosen when the instance was built.
     */
    public String get(int index){
        // Only the upper bound is tested: an index of 200 or more gives a single space, an
        // unfilled slot below 200 gives null, and a negative index throws
        // ArrayIndexOutOfBoundsException because the array is accessed directly. For example,
        // under 0x30, get(150) is "DS", get(160) is null and get(250) is " ".
        return (index < grandezas.length ? grandezas[index] : " ");
    }
}
