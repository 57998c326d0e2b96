/*
 * Exchanges data with a meter through the Modbus client in Globais.modbus, and uses
 * Funcoes.pacoteValido to judge each register reply. The leitura methods store raw input-register
 * replies in Globais buffers. lerParametros decodes holding registers into static Medidor fields.
 * The alterar methods encode values staged in Globais fields into register writes or coil
 * commands, and copy them into Medidor once the reply is valid. The validar methods compare the
 * staged Globais values with Medidor. All shared state lives in static fields of Globais and
 * Medidor, so one call's results are visible to every later call.
 */
package br.com.pelnovel.krondroid.comunicacao.bridge;

import br.com.pelnovel.krondroid.model.Mapa;
import br.com.pelnovel.krondroid.model.Medidor;
import br.com.pelnovel.krondroid.util.Funcoes;
import br.com.pelnovel.krondroid.util.Globais;
import br.com.pelnovel.krondroid.util.KLog;

import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Has no fields and only static methods. Globais.modbus must be set before any read or write
 * method runs, since each of those calls it directly.
 */
public class ComunicationBridge {

    /**
     * Both reads must pass. The first reply is stored in Globais.buffInst as soon as it is valid.
     * If the second read then fails, buffInst is already replaced, buffTHD keeps its old contents
     * and false is returned. Nothing here catches exceptions, so any thrown by the Modbus call
     * reach the caller.
     */
    public static boolean leituraInstantaneas(){
        boolean resultado = false;
        byte[] buffTemp = null;

        //INSTANTANEAS_1
        buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.INSTANTANEAS_1 );
        if( Funcoes.pacoteValido( buffTemp ) ) {
            Globais.buffInst = buffTemp;
            //INSTANTANEAS_2
            buffTemp = Globais.modbus.MB_ReadInputRegister(Mapa.INSTANTANEAS_2);
            if ( Funcoes.pacoteValido( buffTemp ) ) {
                Globais.buffTHD = buffTemp;
                resultado = true;
            }
        }
        return(resultado);
    }

    /**
     * Single read. Globais.buffDesequilibrio is replaced only by a valid reply; otherwise it keeps
     * its previous contents and false is returned.
     */
    public static boolean leituraDesequilibrio(){
        boolean resultado = false;
        byte[] buffTemp = null;

        buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.DESEQUILIBRIO );
        if( !Funcoes.pacoteValido( buffTemp ) ){
            resultado = false;
        } else {
            Globais.buffDesequilibrio = buffTemp;
            resultado = true;
        }

        return( resultado );
    }

    /**
     * Same two-step pattern as leituraInstantaneas. buffDiagrama can be refreshed while
     * buffDiagramaAmplitudes keeps older data when the second read fails.
     */
    public static boolean leituraDiagrama(){
        boolean resultado = false;
        byte[] buffTemp = null;

        buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.DIAGRAMA_FASORIAL );
        if( Funcoes.pacoteValido( buffTemp ) ) {
            Globais.buffDiagrama = buffTemp;
            // Runs only after the first block was accepted, so a failure in the first read leaves
            // both buffers untouched.
            buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.DIAGRAMA_FASORIAL_AMPLITUDES );
            if( Funcoes.pacoteValido( buffTemp ) ) {
                Globais.buffDiagramaAmplitudes = buffTemp;
                resultado = true;
            }
        }
        return( resultado );
    }

    /**
     * Single read. The buffer is replaced only on a valid reply, and no exception is caught here.
     */
    public static boolean leituraEnergiasDemandas(){
        boolean resultado = false;
        byte[] buffTemp = null;

        buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.ENERGIAS_DEMANDAS );
        if( !Funcoes.pacoteValido( buffTemp ) ){
            resultado = false;
        } else {
            Globais.buffEnergiasDemandas = buffTemp;
            resultado = true;
        }

        return( resultado );
    }

    /**
     * Same single-read pattern. On an invalid reply Globais.buffFatorPotencia keeps its previous
     * contents.
     */
    public static boolean leituraFatorPotencia(){
        boolean resultado = false;
        byte[] buffTemp = null;

        buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.FATOR_POTENCIA );
        if( !Funcoes.pacoteValido( buffTemp ) ) {
            resultado = false;
        } else {
            Globais.buffFatorPotencia = buffTemp;
            resultado = true;
        }

        return( resultado );
    }

    /**
     * Same single-read pattern. On an invalid reply Globais.buffFlicker keeps its previous
     * contents.
     */
    public static boolean leituraFlicker(){
        boolean resultado = false;
        byte[] buffTemp = null;

        buffTemp = Globais.modbus.MB_ReadInputRegister( Mapa.FLICKER );
        if( !Funcoes.pacoteValido( buffTemp ) ) {
            resultado = false;
        } else {
            Globais.buffFlicker = buffTemp;
            resultado = true;
        }

        return( resultado );
    }

    /**
     * Reads parameter blocks in a fixed order and decodes each into Medidor. The first invalid
     * reply returns false at once, so fields from earlier blocks are already updated and later
     * ones keep their old values. Which blocks are read depends on Medidor.mod, so it must already
     * hold its value: three blocks are skipped when it equals 0xb0, and the Ethernet block is read
     * only then. Any exception, including a parse failure in the clock decoding, is logged and
     * gives false.
     */
    public static boolean lerParametros(){
        boolean resultado = false;
        String TAG = "ComunicationBridge lerParametros()";

        try {
            byte[] buffTemp = null;
            //PARAMETROS
            buffTemp = Globais.modbus.MB_ReadHoldingRegister( Mapa.PARAMETROS[0], Mapa.PARAMETROS[1] );
            if( !Funcoes.pacoteValido( buffTemp ) ) {
                return( resultado );
            }

            // Payload values are read from index 1 on. Floats take four bytes and KE two, so the
            // offsets step 1, 5, 9, 11, 12.
            Medidor.TP = Funcoes.byteArrayToFloat( buffTemp, 1 );//buffTemp[1..4]
            Medidor.TC = Funcoes.byteArrayToFloat( buffTemp, 5 );//buffTemp[5..8]
            Medidor.KE = Funcoes.TwobyteArrayToInt( buffTemp, 9 );//buffTemp[9..10]
            Medidor.TL = buffTemp[11];
            Medidor.TI = buffTemp[12];

            // Each flag is one bit of this byte, in the same bit order alterarParametros2e3
            // writes. For example, 0x82 sets freq60Hertz and flicker230V and clears the other six.
            int i = buffTemp[13] & 0x0000FF;
            Medidor.thdGrupo = ( ( i & (1 << 0) ) == 1 );//0th bit
            Medidor.freq60Hertz = ( ( i & (1 << 1) ) == 2 );
            Medidor.mmLinear = ( ( i & (1 << 2) ) == 4 );
            Medidor.tensaoRefDeslizante = ( ( i & (1 << 3) ) == 8 );
            Medidor.expurgaTRP = ( ( i & (1 << 4) ) == 16 );
            Medidor.trpLinear = ( ( i & (1 << 5) ) == 32 );
            Medidor.eventosLinear = ( ( i & (1 << 6) ) == 64 );
            Medidor.flicker230V = ( ( i & (1 << 7) ) == 128 );//7th bit

            // Reads bit 3, the same bit as tensaoRefDeslizante, so both fields hold the same value
            // after this read. alterarParametrosEthernet sets or clears this bit of register
            // 40007.
            Medidor.DHCP = ( ( i & (1 << 3) ) == 8 );//3rd bit

            // Skipped when Medidor.mod is 0xb0, in which case tensaoNominal keeps its previous
            // value.
            if( Medidor.mod != 0xb0 ) {
                //PARAMETROS_TENSAO_NOMINAL.
                buffTemp = Globais.modbus.MB_ReadHoldingRegister(Mapa.PARAMETROS_TENSAO_NOMINAL[0], Mapa.PARAMETROS_TENSAO_NOMINAL[1]);
                if ( !Funcoes.pacoteValido( buffTemp ) ) {
                    return( resultado );
                }

                Medidor.tensaoNominal = Funcoes.byteArrayToFloat( buffTemp, 1 );//buffTemp[1..4]
            }

            // Six floats, each four bytes long, laid out as limit then hysteresis for each of
            // three event kinds.
            if( Medidor.mod != 0xb0 ) {
                //PARAMETROS_LIMITES_HISTERESES
                buffTemp = Globais.modbus.MB_ReadHoldingRegister(Mapa.PARAMETROS_LIMITES_HISTERESES[0], Mapa.PARAMETROS_LIMITES_HISTERESES[1]);
                if ( !Funcoes.pacoteValido( buffTemp ) ) {
                    return( resultado );
                }

                Medidor.limiteAfundamento = Funcoes.byteArrayToFloat(buffTemp, 1);//buffTemp[1..4]
                Medidor.histereseAfundamento = Funcoes.byteArrayToFloat(buffTemp, 5);//buffTemp[5..8]
                Medidor.limiteElevacao = Funcoes.byteArrayToFloat(buffTemp, 9);//buffTemp[9..12]
                Medidor.histereseElevacao = Funcoes.byteArrayToFloat(buffTemp, 13);//buffTemp[13..16]
                Medidor.limiteInterrupcao = Funcoes.byteArrayToFloat(buffTemp, 17);//buffTemp[17..20]
                Medidor.histereseInterrupcao = Funcoes.byteArrayToFloat(buffTemp, 21);//buffTemp[21..24]
            }

            if( Medidor.mod != 0xb0 ) {
                //PARAMETROS_PRODIST
                buffTemp = Globais.modbus.MB_ReadHoldingRegister( Mapa.PARAMETROS_PRODIST[0], Mapa.PARAMETROS_PRODIST[1] );
                if ( !Funcoes.pacoteValido( buffTemp ) ) {
                    return( resultado );
                }

                Medidor.limiteInferiorAdequada = Funcoes.byteArrayToFloat( buffTemp, 1 );//buffTemp[1..4]
                Medidor.limiteSuperiorAdequada = Funcoes.byteArrayToFloat( buffTemp, 5 );//buffTemp[5..8]
                Medidor.limiteInferiorPrecaria = Funcoes.byteArrayToFloat( buffTemp, 9 );//buffTemp[9..12]
                Medidor.limiteSuperiorPrecaria = Funcoes.byteArrayToFloat( buffTemp, 13 );//buffTemp[13..16]
                // Bytes 17 and 18 are swapped into aux before conversion, while KE above is
                // converted straight from bytes 9..10. The two counts are therefore taken with
                // opposite byte order relative to TwobyteArrayToInt.
                byte[] aux = new byte[2];
                aux[0] = buffTemp[18];
                aux[1] = buffTemp[17];
                Medidor.qtdDrpDrc = Funcoes.TwobyteArrayToInt( aux, 0 );
            }

            //PARAMETROS_DATA_HORA
            buffTemp = Globais.modbus.MB_ReadHoldingRegister( Mapa.PARAMETROS_DATA_HORA[0], Mapa.PARAMETROS_DATA_HORA[1] );
            if ( !Funcoes.pacoteValido( buffTemp ) ) {
                return( resultado );
            }

            // Clock bytes are decoded as two-digit BCD: the byte's hex text is parsed as decimal,
            // so 0x45 becomes 45. A byte whose hex text has a letter makes parseInt throw. This
            // includes any byte with its top bit set, which sign-extends to eight digits starting
            // ffffff. The exception is caught below and the method returns false.
            Medidor.minuto = Integer.parseInt( Integer.toHexString( buffTemp[3] ) );
            Medidor.hora = Integer.parseInt( Integer.toHexString( buffTemp[4] ) );
            Medidor.dia = Integer.parseInt( Integer.toHexString( buffTemp[6] ) );
            Medidor.mes = Integer.parseInt( Integer.toHexString( buffTemp[7] ) );
            // ano keeps only the two BCD digits, the same offset from 2000 that alterarRelogio
            // stores.
            Medidor.ano = Integer.parseInt( Integer.toHexString( buffTemp[8] ) );

            // Bytes 1..4 hold the address with its last octet first, so reading bytes 4, 3, 2, 1
            // gives the dotted text from left to right. The mask (bytes 5..8) and gateway (bytes
            // 9..12) use the same order, which is the layout alterarParametrosEthernet writes.
            if( Medidor.mod == 0xb0 ) {
                //PARAMETROS_ETHERNET
                buffTemp = Globais.modbus.MB_ReadHoldingRegister(Mapa.PARAMETROS_ETHERNET[0], Mapa.PARAMETROS_ETHERNET[1]);
                if ( !Funcoes.pacoteValido(buffTemp) ) {
                    return( resultado );
                }

                //ip
                Medidor.ip = ( buffTemp[4] & 0x0000FF ) + ".";
                Medidor.ip += ( buffTemp[3] & 0x0000FF ) + ".";
                Medidor.ip += ( buffTemp[2] & 0x0000FF ) + ".";
                Medidor.ip += ( buffTemp[1] & 0x0000FF );
                //mascara
                Medidor.mascara = ( buffTemp[8] & 0x0000FF ) + ".";
                Medidor.mascara += ( buffTemp[7] & 0x0000FF ) + ".";
                Medidor.mascara += ( buffTemp[6] & 0x0000FF ) + ".";
                Medidor.mascara += ( buffTemp[5] & 0x0000FF );
                //gateway
                Medidor.gateway = ( buffTemp[12] & 0x0000FF ) + ".";
                Medidor.gateway += ( buffTemp[11] & 0x0000FF ) + ".";
                Medidor.gateway += ( buffTemp[10] & 0x0000FF ) + ".";
                Medidor.gateway += ( buffTemp[9] & 0x0000FF );
            }

            //SEQUENCIA_PONTOFLUTUANTE
            buffTemp = Globais.modbus.MB_ReadHoldingRegister( Mapa.SEQUENCIA_PONTOFLUTUANTE[0], Mapa.SEQUENCIA_PONTOFLUTUANTE[1] );
            if ( !Funcoes.pacoteValido(buffTemp) ) {
                return( resultado );
            }

            // Four 4-bit codes are packed two per byte, high nibble first. For example, bytes 0x32
            // and 0x10 give 3, 2, 1 and 0.
            Medidor.spfProg0 = (byte) ( ( buffTemp[1] & 0x000000f0 ) >> 4 );
            Medidor.spfProg1 = (byte) ( buffTemp[1] & 0x0000000f );
            Medidor.spfProg2 = (byte) ( ( buffTemp[2] & 0x000000f0 ) >> 4 );
            Medidor.spfProg3 = (byte) ( buffTemp[2] & 0x0000000f );

            //85 para a sequência 3-2-1-0, -86 para qualquer outra
            if(Medidor.spfProg0 == 3 && Medidor.spfProg1 == 2 && Medidor.spfProg2 == 1 && Medidor.spfProg3 == 0)
                Medidor.SeqPFPadrao = 85;
            else
                Medidor.SeqPFPadrao = -86;

            //DESCRICAO_BLUETOOTH
            buffTemp = Globais.modbus.MB_ReadHoldingRegister(Mapa.DESCRICAO_BLUETOOTH[0], Mapa.DESCRICAO_BLUETOOTH[1]);
            if ( !Funcoes.pacoteValido(buffTemp) ) {
                return( resultado );
            }

            // Copies at most 16 bytes and stops after copying the first zero byte. Because the
            // array was filled with '\0', the resulting String is always 16 chars long, with
            // trailing NULs when the text is shorter. A negative byte sign-extends to a char
            // between 0xFF80 and 0xFFFF.
            char[] c = new char[16];
            Arrays.fill(c, '\0');
            for(i = 0; i < 16; i++) {
                c[i] = (char) buffTemp[i + 1];
                if(buffTemp[i + 1] == 0)
                    break;
            }

            Medidor.descricao = String.valueOf(c);

            //SENHA_BLUETOOTH
            buffTemp = Globais.modbus.MB_ReadHoldingRegister(Mapa.SENHA_BLUETOOTH[0], Mapa.SENHA_BLUETOOTH[1]);
            if ( !Funcoes.pacoteValido(buffTemp) )
                return( resultado );

            // Same 16-char, NUL-padded decoding as the description, on a fresh array so no
            // description chars carry over.
            c = new char[16];
            Arrays.fill(c, '\0');
            for(i = 0; i < 16; i++) {
                c[i] = (char) buffTemp[i + 1];
                if(buffTemp[i + 1] == 0)
                    break;
            }

            Medidor.senha = String.valueOf(c);

            resultado = true;
        }catch(Exception ex){
            KLog.e( TAG, ex.getMessage() );
            return( resultado );
        }

        //debug
        KLog.v( "N Série: ", Medidor.serieString );
        KLog.v( "TP: ", "" + Medidor.TP );
        KLog.v( "TC: ", "" + Medidor.TC );
        KLog.v( "KE: ", "" + Medidor.KE );
        KLog.v( "TL: ", "" + Medidor.TL );
        KLog.v( "TI: ", "" + Medidor.TI );
        KLog.v( "thdGrupo?", "" + Medidor.thdGrupo );
        KLog.v( "freq60Hertz?", "" + Medidor.freq60Hertz );
        KLog.v( "mmLinear?", "" + Medidor.mmLinear );
        KLog.v( "tensaoRefDeslizante?", "" + Medidor.tensaoRefDeslizante );
        KLog.v( "expurgaTRP?", "" + Medidor.expurgaTRP );
        KLog.v( "trpLinear?", "" + Medidor.trpLinear );
        KLog.v( "eventosLinear?", "" + Medidor.eventosLinear );
        KLog.v( "flicker230V?", "" + Medidor.flicker230V );
        KLog.v( "Tensão Nominal", "" + Medidor.tensaoNominal );
        KLog.v( "Limite Afundamento", "" + Medidor.limiteAfundamento );
        KLog.v( "Histerese Afundamento", "" + Medidor.histereseAfundamento );
        KLog.v( "Limite Elevação", "" + Medidor.limiteElevacao );
        KLog.v( "Histerese Elevação", "" + Medidor.histereseElevacao );
        KLog.v( "Limite Interrupção", "" + Medidor.limiteInterrupcao );
        KLog.v( "Histerese Interrupção", "" + Medidor.histereseInterrupcao );
        KLog.v( "Inferior Adequada", "" + Medidor.limiteInferiorAdequada );
        KLog.v( "Superior Adequada", "" + Medidor.limiteSuperiorAdequada );
        KLog.v( "Inferior Precária", "" + Medidor.limiteInferiorPrecaria );
        KLog.v( "Superior Precária", "" + Medidor.limiteSuperiorPrecaria );
        KLog.v( "DRP/DRC", "" + Medidor.qtdDrpDrc );
        KLog.v( "Descrição", Medidor.descricao );
        KLog.v( "Senha", "****" );
        KLog.v( "Estampa de Tempo", Medidor.hora + ":" + Medidor.minuto + " " + Medidor.dia + "/" + Medidor.mes + "/" + Medidor.ano );

        return( resultado );
    }

    /**
     * Packs TP and TC as four-byte floats, KE as zero, and TL and TI as single bytes into 12
     * bytes, which is six 16-bit registers starting at 40001. Medidor takes the staged values only
     * when the reply is valid.
     */
    public static boolean alterarParametros1(){//TP, TC, TL, TI
        boolean resultado = true;
        boolean alterou = false;
        String TAG = "ComunicationBridge alterarParametros1()";

        // The bytes of each float go out in the reverse of the order floatToByteArray returns
        // them.
        byte[] aux = Funcoes.floatToByteArray(Globais.TP);
        byte[] buffer_out = new byte[12];
        buffer_out[0] = aux[3];//TP
        buffer_out[1] = aux[2];
        buffer_out[2] = aux[1];
        buffer_out[3] = aux[0];
        aux = Funcoes.floatToByteArray(Globais.TC);
        buffer_out[4] = aux[3];//TC
        buffer_out[5] = aux[2];
        buffer_out[6] = aux[1];
        buffer_out[7] = aux[0];
        // KE is always written as zero here, and Medidor.KE is not updated afterwards.
        buffer_out[8] = 0;//KE
        buffer_out[9] = 0;
        buffer_out[10] = (byte)Globais.TL;//TL
        buffer_out[11] = (byte)Globais.TI;//TI

        byte[] bufIn = null;

        // Each exception from the write is logged by name and leaves bufIn null, so the validity
        // check below fails and false is returned.
        try {
            bufIn = Globais.modbus.MB_PresetMultipleRegister(40001, 6, buffer_out);
        } catch (CancellationException e) {
             KLog.e(TAG, "CancellationException");
        } catch (InterruptedException e) {
             KLog.e(TAG, "InterruptedException");
        } catch (ExecutionException e) {
             KLog.e(TAG, "ExecutionException");
        } catch (TimeoutException e) {
             KLog.e(TAG, "TimeoutException");
        } catch (Exception ex) {
            KLog.e(TAG, ex.getMessage());
        }

        if( Funcoes.pacoteValido(bufIn) ) {
            // True when TL changed. Otherwise it is alterou, which stays false throughout this
            // method, so an unchanged TL clears the flag. This line must run before Medidor.TL is
            // overwritten below.
            Globais.TLfoiAlterado = ( Medidor.TL != Globais.TL )? true: alterou;
            Medidor.TP = Globais.TP;
            Medidor.TC = Globais.TC;
            Medidor.TI = Globais.TI;
            Medidor.TL = Globais.TL;
        }else
            resultado = false;

        return( resultado );
    }

    /**
     * Compares staged Globais values with Medidor and sends no Modbus traffic. Floats pass within
     * an absolute difference of 0.01: TP 13.8 against 13.805 differs by 0.005 and passes, while
     * against 13.82 it differs by 0.02 and fails. TL and TI must match exactly.
     */
    public static boolean validarParametros1(){//TP, TC, TL, TI
        boolean resultado = true;

        boolean tpOK, tcOK, tlOK, tiOK;

        float absTP = Math.abs( Globais.TP - Medidor.TP );
        float absTC = Math.abs( Globais.TC - Medidor.TC );

        tpOK = ( absTP < 0.01 )? true: false;
        tcOK = ( absTC < 0.01 )? true: false;
        tlOK = ( Medidor.TL == Globais.TL )? true: false;
        tiOK = ( Medidor.TI == Globais.TI )? true: false;

        if( (!tpOK) || (!tcOK) || (!tlOK) || (!tiOK) )
            resultado = false;

        return(resultado);
    }

    /**
     * Builds the flag byte from bit 0 (thdGrupo) to bit 7 (flicker230V) and writes it with a zero
     * second byte as one register at 40007. For example, thdGrupo plus expurgaTRP gives 0x11.
     * Medidor copies the flags only on a valid reply; exceptions are logged and give false.
     */
    public static boolean alterarParametros2e3(){
        boolean resultado = true;
        String TAG = "ComunicationBridge alterarParametros2e3()";
        byte flags = 0x00;

        if( Globais.thdGrupo )
            flags = (byte) 0x01;
        if( Globais.freq60Hertz )
            flags |= 0x02;
        if( Globais.mmLinear )
            flags |= 0x04;
        if( Globais.tensaoRefDeslizante )
            flags |= 0x08;
        if( Globais.expurgaTRP )
            flags |= 0x10;
        if( Globais.trpLinear )
            flags |= 0x20;
        if( Globais.eventosLinear )
            flags |= 0x40;
        if( Globais.flicker230V )
            flags |= 0x80;

        byte[] buffer_out = new byte[2];
        buffer_out[0] = flags;
        // The register's second byte is always written as zero.
        buffer_out[1] = 0;

        byte[] bufIn = null;
        try {
            bufIn = Globais.modbus.MB_PresetMultipleRegister(40007, 1, buffer_out );
        } catch (CancellationException e) {
            KLog.e( TAG, "CancellationException" );
        } catch (InterruptedException e) {
            KLog.e( TAG, "InterruptedException" );
        } catch (ExecutionException e) {
            KLog.e( TAG, "ExecutionException" );
        } catch (TimeoutException e) {
            KLog.e( TAG, "TimeoutException" );
        } catch ( Exception ex ) {
            KLog.e( TAG, ex.getMessage() );
        }

        if( Funcoes.pacoteValido( bufIn ) ){
            Medidor.thdGrupo = Globais.thdGrupo;
            Medidor.freq60Hertz = Globais.freq60Hertz;
            Medidor.mmLinear = Globais.mmLinear;
            Medidor.tensaoRefDeslizante = Globais.tensaoRefDeslizante;
            Medidor.expurgaTRP = Globais.expurgaTRP;
            Medidor.trpLinear = Globais.trpLinear;
            Medidor.eventosLinear = Globais.eventosLinear;
            Medidor.flicker230V = Globais.flicker230V;
        }else
            resultado = false;

        return( resultado );
    }

    /**
     * Writes four float limits two at a time. Each pair fills an 8-byte buffer of four registers,
     * sent first at 42031 and then at 42035. An invalid reply returns false at once; if only the
     * second write fails, the first pair is already stored on the meter while Medidor keeps all
     * four old values. Medidor is updated only after both writes succeed.
     */
    public static boolean alterarParametrosProdist(){
        boolean resultado = false;
        String TAG = "ComunicationBridge alterarParametrosProdist()";

        byte[] buffer_out = new byte[8];
        float[] arr = {
            Globais.limiteInferiorAdequada,
            Globais.limiteSuperiorAdequada,
            Globais.limiteInferiorPrecaria,
            Globais.limiteSuperiorPrecaria
        };

        int j = 0;
        int reg = 42031;
        byte[] aux;
        for(int i=0; i<arr.length; i++){
            aux = Funcoes.floatToByteArray(arr[i]);
            // Each float's bytes are copied last-first, the same order alterarParametros1 uses.
            for( int k=aux.length-1; k>=0; k-- ) {
                buffer_out[j] = aux[k];
                j++;
            }
            // After the second and fourth float (i = 1 and 3), j has reached 8 and the buffer is
            // full. It is sent, then j, the start register and the buffer are reset for the next
            // pair.
            if(i%2==1){
                byte[] buffIn = null;
                try {
                    buffIn = Globais.modbus.MB_PresetMultipleRegister(reg, 4, buffer_out );
                } catch (CancellationException e) {
                    KLog.e( TAG, "CancellationException" );
                } catch (InterruptedException e) {
                    KLog.e( TAG, "InterruptedException" );
                } catch (ExecutionException e) {
                    KLog.e( TAG, "ExecutionException" );
                } catch (TimeoutException e) {
                    KLog.e( TAG, "TimeoutException" );
                } catch ( Exception ex ) {
                    KLog.e( TAG, ex.getMessage() );
                }

                if( !Funcoes.pacoteValido( buffIn ) ) {
                    return(resultado);
                }else{
                    j = 0;
                    reg += 4;
                    buffer_out = new byte[8];
                }
            }
        }

        Medidor.limiteInferiorAdequada = Globais.limiteInferiorAdequada;
        Medidor.limiteSuperiorAdequada = Globais.limiteSuperiorAdequada;
        Medidor.limiteInferiorPrecaria = Globais.limiteInferiorPrecaria;
        Medidor.limiteSuperiorPrecaria = Globais.limiteSuperiorPrecaria;
        //se acabou aqui, é porque seguiu em diante...
        return( true );
    }

    /**
     * With DHCP off, clears bit 3 of register 40007 by read-modify-write, then writes the address,
     * mask and gateway. With DHCP on, returns true at once if Medidor.DHCP already matches;
     * otherwise it sets bit 3. Both paths then force coil 6 with value 0, and only a reply of 1
     * gives true. An invalid reply before the coil command returns false without touching Medidor.
     */
    public static boolean alterarParametrosEthernet(){//ip, mascara, gateway, DHCP
        boolean resultado = false;
        String TAG = "ComunicationBridge alterarParametrosEthernet()";

        byte[] buffer_out = new byte[12];
        byte[] buffIn;

        if(!Globais.DHCP){
            // Reading the register first keeps its other flag bits. Bytes 1 and 2 of the reply are
            // written back as the register's two bytes, so only bit 3 changes.
            buffIn = Globais.modbus.MB_ReadHoldingRegister(40007, 1 );
            if( !Funcoes.pacoteValido(buffIn) )
                return(resultado);
            buffer_out[0] = buffIn[1];
            buffer_out[1] = buffIn[2];
            // 0xF7 clears only bit 3, the bit lerParametros decodes as DHCP and also as
            // tensaoRefDeslizante.
            buffer_out[0] = (byte) (buffer_out[0] & 0x000000F7);

            buffIn = null;
            try {
                buffIn = Globais.modbus.MB_PresetMultipleRegister( 40007, 1, buffer_out );
            } catch (CancellationException e) {
                KLog.e( TAG, "CancellationException" );
            } catch (InterruptedException e) {
                KLog.e( TAG, "InterruptedException" );
            } catch (ExecutionException e) {
                KLog.e( TAG, "ExecutionException" );
            } catch (TimeoutException e) {
                KLog.e( TAG, "TimeoutException" );
            } catch ( Exception ex ) {
                KLog.e( TAG, ex.getMessage() );
            }

            if( !Funcoes.pacoteValido( buffIn ) )
                return(resultado);

            //ip
            String[] auxBlocosString = Globais.ip.split("\\.");
            buffer_out[0] = (byte) Integer.parseInt(auxBlocosString[3]);
            buffer_out[1] = (byte) Integer.parseInt(auxBlocosString[2]);
            buffer_out[2] = (byte) Integer.parseInt(auxBlocosString[1]);
            buffer_out[3] = (byte) Integer.parseInt(auxBlocosString[0]);

            //mascara
            auxBlocosString = Globais.mascara.split("\\.");
            buffer_out[4] = (byte) Integer.parseInt(auxBlocosString[3]);
            buffer_out[5] = (byte) Integer.parseInt(auxBlocosString[2]);
            buffer_out[6] = (byte) Integer.parseInt(auxBlocosString[1]);
            buffer_out[7] = (byte) Integer.parseInt(auxBlocosString[0]);

            //gateway
            auxBlocosString = Globais.gateway.split("\\.");
            buffer_out[8] = (byte) Integer.parseInt(auxBlocosString[3]);
            buffer_out[9] = (byte) Integer.parseInt(auxBlocosString[2]);
            buffer_out[10] = (byte) Integer.parseInt(auxBlocosString[1]);
            buffer_out[11] = (byte) Integer.parseInt(auxBlocosString[0]);

            buffIn = null;
            try {
                // The address, mask and gateway are written only on the DHCP-off path; with DHCP
                // on they are not sent.
                buffIn = Globais.modbus.MB_PresetMultipleRegister(Mapa.PARAMETROS_ETHERNET[0], Mapa.PARAMETROS_ETHERNET[1], buffer_out);
            } catch (CancellationException e) {
                KLog.e(TAG, "CancellationException");
            } catch (InterruptedException e) {
                KLog.e(TAG, "InterruptedException");
            } catch (ExecutionException e) {
                KLog.e(TAG, "ExecutionException");
            } catch (TimeoutException e) {
                KLog.e(TAG, "TimeoutException");
            } catch (Exception ex) {
                KLog.e(TAG, ex.getMessage());
            }

            if( !Funcoes.pacoteValido( buffIn ) )
                return(resultado);
        }

        if(Globais.DHCP){
            // This early return skips the coil command and leaves Medidor unchanged.
            if( Globais.DHCP == Medidor.DHCP )
                return( true );
            //iguais, nada a fazer
            buffIn = Globais.modbus.MB_ReadHoldingRegister(40007, 1 );
            if( !Funcoes.pacoteValido(buffIn) )
                return(resultado);
            buffer_out[0] = buffIn[1];
            buffer_out[1] = buffIn[2];
            // Sets bit 3; 0x00008 has the same value as 0x08.
            buffer_out[0] = (byte) (buffer_out[0] | 0x00008);

            buffIn = null;
            try {
                buffIn = Globais.modbus.MB_PresetMultipleRegister( 40007, 1, buffer_out );
            } catch (CancellationException e) {
                KLog.e( TAG, "CancellationException" );
            } catch (InterruptedException e) {
                KLog.e( TAG, "InterruptedException" );
            } catch (ExecutionException e) {
                KLog.e( TAG, "ExecutionException" );
            } catch (TimeoutException e) {
                KLog.e( TAG, "TimeoutException" );
            } catch ( Exception ex ) {
                KLog.e( TAG, ex.getMessage() );
            }

            if( !Funcoes.pacoteValido( buffIn ) )
                return(resultado);
        }

        // Reset to false so that only a coil reply of 1 counts as success. The same coil-6 command
        // follows the Bluetooth changes.
        resultado = false;
        try {
            if ( Globais.modbus.MB_ForceSingleCoil(6, 0) == 1 )
                resultado = true;
        }catch(Exception ex){
            KLog.e(TAG, ex.getMessage());
        }

        // Copied from Globais whatever the coil reply was, including after a caught exception.
        Medidor.ip = Globais.ip;
        Medidor.gateway = Globais.gateway;
        Medidor.mascara = Globais.mascara;
        Medidor.DHCP = Globais.DHCP;
        return (resultado);
    }

    /**
     * Writes the time, then the date, as two separate two-register blocks. Each decimal field
     * becomes BCD by reading its digits as hex: minute 45 becomes "0x45", the byte 0x45.
     * Byte.decode accepts at most 0x7F, so each value, including ano - 2000, must be 0..79. If the
     * time write succeeds and the date write fails, Medidor already holds the new hour and minute
     * and false is returned.
     */
    public static boolean alterarRelogio(){
        String TAG = "ComunicationBridge alterarRelogio()";
        byte[] bufferOut = new byte[4];
        byte[] bufIn = null;

        //hora:minuto
        String minuto = "0x" + (Globais.minuto);
        String hora = "0x" + (Globais.hora);

        // The first two bytes are zero, followed by the minute and then the hour.
        bufferOut[0] = (byte)0;
        bufferOut[1] = (byte)0;
        bufferOut[2] = Byte.decode(minuto).byteValue();
        bufferOut[3] = Byte.decode(hora).byteValue();

        try {
            bufIn = Globais.modbus.MB_PresetMultipleRegister(42001, 2, bufferOut);
        } catch (CancellationException e) {
            KLog.e( TAG, "CancellationException" );
        } catch (InterruptedException e) {
            KLog.e( TAG, "InterruptedException" );
        } catch (ExecutionException e) {
            KLog.e( TAG, "ExecutionException" );
        } catch (TimeoutException e) {
            KLog.e( TAG, "TimeoutException" );
        } catch ( Exception ex ) {
            KLog.e( TAG, ex.getMessage() );
        }

        if( !Funcoes.pacoteValido( bufIn ) )
            return( false );

        Medidor.hora = Globais.hora;
        Medidor.minuto = Globais.minuto;

        //dia:mes:ano
        bufferOut = new byte[4];

        // getDiaDaSemana receives a zero-based month (mes - 1). Its result is encoded with the
        // same hex trick as the other fields.
        String diaSemana = "0x" + (Globais.getDiaDaSemana(Globais.dia, Globais.mes - 1, Globais.ano));
        String dia = "0x" + Globais.dia;
        String mes = "0x" + Globais.mes;
        String ano = "0x" + (Globais.ano - 2000);

        bufferOut[0] = Byte.decode(diaSemana).byteValue();
        bufferOut[1] = Byte.decode(dia).byteValue();
        bufferOut[2] = Byte.decode(mes).byteValue();
        bufferOut[3] = Byte.decode(ano).byteValue();

        try {
            bufIn = Globais.modbus.MB_PresetMultipleRegister(42003, 2, bufferOut);
        } catch (CancellationException e) {
            KLog.e(TAG, "CancellationException");
        } catch (InterruptedException e) {
            KLog.e(TAG, "InterruptedException");
        } catch (ExecutionException e) {
            KLog.e(TAG, "ExecutionException");
        } catch (TimeoutException e) {
            KLog.e(TAG, "TimeoutException");
        } catch (Exception ex) {
            KLog.e(TAG, ex.getMessage());
        }

        if(!Funcoes.pacoteValido(bufIn))
            return(false);

        Medidor.dia = Globais.dia;
        Medidor.mes = Globais.mes;
        // Stores only the offset from 2000, matching what lerParametros reads back from the year
        // byte.
        Medidor.ano = Globais.ano - 2000;
        return(true);
    }

    /**
     * Each coil command is sent with value 0 and counts as done only on a reply of 1. When all
     * eight flags are set, a single command on coil 40 replaces the eight individual ones.
     */
    public static boolean resetEnergiasDemandas() {
        boolean resultado = false;
        String TAG = "ComunicationBridge resetEnergiasDemandas()";

        if( Globais.resetDA &&
                Globais.resetDS &&
                Globais.resetMDA &&
                Globais.resetMDS &&
                Globais.resetEAP &&
                Globais.resetERP &&
                Globais.resetEAN &&
                Globais.resetERN
        ) {// reset todas as principais

            // An exception here is logged and gives false, as does a reply other than 1.
            try {
                if( Globais.modbus.MB_ForceSingleCoil( 40, 0 ) != 1 )
                    return(resultado);
            }catch(Exception ex){
                KLog.e(TAG, ex.getMessage());
                return(resultado);
            }
            resultado = true;
        } else {

            // Each selected total has its own coil: 1 to 5, then 50 to 52. The first reply other
            // than 1 stops the sequence and returns false, and later coils are not sent.
            // Exceptions are logged and also stop the sequence with false. With no flag selected
            // the result is still true.
            if (Globais.resetDA) {
                try {
                    if ( Globais.modbus.MB_ForceSingleCoil(1, 0) == 1 )
                        resultado = true;
                    else
                        return(resultado);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetDS) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(2, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetMDA) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(3, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetMDS) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(4, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetEAP) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(5, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetERP) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(50, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetEAN) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(51, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }
            if (Globais.resetERN) {
                try{
                    if (Globais.modbus.MB_ForceSingleCoil(52, 0) == 1)
                        resultado = true;
                    else
                        return(false);
                }catch(Exception ex){
                    KLog.e(TAG, ex.getMessage());
                    return(false);
                }
            }

            resultado = true;

        }
   
        return (resultado);
    }

    /**
     * Writes the description and then the password, each only when its flag is set, as the
     * string's bytes in the platform default charset. An invalid reply returns false and skips the
     * later steps, so a failed description write also skips the password. After the writes, coil 6
     * is forced with value 0 and success needs a reply of 1. With neither flag set, nothing is
     * sent and true is returned.
     */
    public static boolean alterarDescricaoSenhaBluetooth() {
        boolean resultado = false;
        String tag = "alterarDescricaoSenhaBluetooth() ";

        if(Globais.alterarDescricao){

            byte[] bufferIn = null;
            byte[] bufferOut = Globais.descricao.getBytes();

            try {
                bufferIn = Globais.modbus.MB_PresetMultipleRegister(Mapa.DESCRICAO_BLUETOOTH[0], Mapa.DESCRICAO_BLUETOOTH[1], bufferOut);
            } catch (CancellationException e) {
                KLog.e(tag, "CancellationException");
            } catch (InterruptedException e) {
                KLog.e(tag, "InterruptedException");
            } catch (ExecutionException e) {
                KLog.e(tag, "ExecutionException");
            } catch (TimeoutException e) {
                KLog.e(tag, "TimeoutException");
            } catch (Exception ex) {
                KLog.e(tag, ex.getMessage());
            }

            if(!Funcoes.pacoteValido(bufferIn))
                return(resultado);

            // Medidor is updated right after its own write, so it holds the new description even
            // if the password write or the coil command then fails.
            Medidor.descricao = new String( Globais.descricao );
        }

        if(Globais.alterarSenha){

            byte[] bufferIn = null;
            byte[] bufferOut = Globais.senha.getBytes();

            try {
                bufferIn = Globais.modbus.MB_PresetMultipleRegister(Mapa.SENHA_BLUETOOTH[0], Mapa.SENHA_BLUETOOTH[1], bufferOut);
            } catch (CancellationException e) {
                KLog.e(tag, "CancellationException");
            } catch (InterruptedException e) {
                KLog.e(tag, "InterruptedException");
            } catch (ExecutionException e) {
                KLog.e(tag, "ExecutionException");
            } catch (TimeoutException e) {
                KLog.e(tag, "TimeoutException");
            } catch (Exception ex) {
                KLog.e(tag, ex.getMessage());
            }

            if(!Funcoes.pacoteValido(bufferIn))
                return(resultado);

            // Updated before the coil command, so Medidor holds the new password even when that
            // command fails.
            Medidor.senha = new String(Globais.senha);
        }

        if(Globais.alterarDescricao || Globais.alterarSenha){
            resultado = false;
            try {
                if ( Globais.modbus.MB_ForceSingleCoil(6, 0) == 1)
                    resultado = true;
            }catch(Exception ex){
                KLog.e(tag, ex.getMessage());
            }
        } else
            resultado = true;

        return(resultado);
    }

    /**
     * Sends no Modbus traffic. All four strings pass through Funcoes.buildBluetoothString before
     * equals. Medidor's values, whether read by lerParametros as 16-char NUL-padded text or copied
     * from Globais, are thus compared in the same processed form as the staged ones. Both pairs
     * must match for true.
     */
    public static boolean validarDescricaoSenhaBluetooth(){

        boolean senha, desc;
        String medSenha = Funcoes.buildBluetoothString(Medidor.senha);
        String medDesc = Funcoes.buildBluetoothString(Medidor.descricao);
        String globSenha = Funcoes.buildBluetoothString(Globais.senha);
        String globDesc = Funcoes.buildBluetoothString(Globais.descricao);

        senha = medSenha.equals(globSenha);
        desc = medDesc.equals(globDesc);

        return(desc && senha);
    }

}
