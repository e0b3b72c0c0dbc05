/*
 * Builds fixed-width text records and writes them, compressed, into a single entry of an in-memory
 * zip archive. The constructor opens the entry. gerarCabecalho, gerarDetalhe and gerarRodape each
 * turn one DTO into one line: every field is padded to the width its layout enum supplies, and the
 * fields are concatenated. Lines land in the file in the order those methods are called, so the
 * caller decides record order. The archive bytes in outStream are a complete zip only after
 * finalizarGeracaoArquivo has closed the entry and the stream.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra;

import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaHeaderDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaTraillerDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaTransacaoDTO;
import br.com.ralronex.tributos.enums.protestoremessa.CabecalhoProtestoRemessa;
import br.com.ralronex.tributos.enums.protestoremessa.DetalheProtestoRemessa;
import br.com.ralronex.tributos.enums.protestoremessa.RodapeProtestoRemessa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances are single-use and stateful: one buffer, one zip stream and one entry per object, with
 * no way to reset or reopen after finishing.
 */
public class ArquivoTxtProtestoRemessa {
    /**
     * Holds the compressed zip bytes, not the plain text. Reading it before
     * finalizarGeracaoArquivo yields an archive missing its trailing structures.
     */
    @Getter
    private ByteArrayOutputStream outStream;
    /**
     * Wraps outStream, and every line passes through it into the entry opened by the constructor.
     */
    private ZipOutputStream zipOutStream;
    /**
     * Also used as the name of the zip entry, so it is the text file's name once the archive is
     * extracted.
     */
    @Getter
    private String nomeArquivo;

    /**
     * Passed through formatField for the detail complement, so it always becomes a run of spaces
     * exactly as wide as that field.
     */
    private static final String EMPTY_COMPLEMENT = StringUtils.EMPTY;

    public ArquivoTxtProtestoRemessa(String nomeArquivo) {
        try {
            this.nomeArquivo = nomeArquivo;
            outStream = new ByteArrayOutputStream();
            zipOutStream = new ZipOutputStream(outStream);

            var entry = new ZipEntry(nomeArquivo);
            // The entry must be open before anything is written, because ZipOutputStream refuses
            // data when no entry is current.
            zipOutStream.putNextEntry(entry);
        } catch (IOException ex) {
            // The checked IOException is rethrown unchecked so callers need no throws clause; the
            // write and finish methods use the same pattern.
            throw new RuntimeException("Não foi possível criar o arquivo txt da Protesto remessa.", ex);
        }
    }

    /**
     * Emits the header line. It appears first in the file only if it is called before any other
     * gerar method, since lines are appended strictly in call order.
     */
    public void gerarCabecalho(CraComarcaHeaderDTO craComarcaHeaderDTO) {
        // Numeric fields are left-padded with zeros to the enum width. If the width were 3, an
        // identifier of 0 would become "000".
        var identificadorRegistro = formatFieldNumeric(craComarcaHeaderDTO.getIdHeader(),
            CabecalhoProtestoRemessa.IDENTIFICADOR_REGISTRO.getTamanho());

        var codigoPortador = formatFieldNumeric(craComarcaHeaderDTO.getCodApresentante(),
            CabecalhoProtestoRemessa.CODIGO_PORTADOR.getTamanho());

        // Text fields are upper-cased and right-padded with spaces, then cut to the width. A name
        // longer than NOME_PORTADOR's width therefore loses its tail instead of shifting the later
        // columns.
        var nomePortador = formatField(craComarcaHeaderDTO.getNomeApresentante(),
            CabecalhoProtestoRemessa.NOME_PORTADOR.getTamanho());

        var dataMovimento = formatFieldNumeric(craComarcaHeaderDTO.getDataEnvioRemessa(),
            CabecalhoProtestoRemessa.DATA_MOVIMENTO.getTamanho());

        var identificadorRemetente = formatField(craComarcaHeaderDTO.getIdTransacaoRemetente(),
            CabecalhoProtestoRemessa.IDENTIFICACAO_TRANSACAO_REMETENTE.getTamanho());

        var identificadorDestinatario = formatField(craComarcaHeaderDTO.getIdTransacaoDestinatario(),
            CabecalhoProtestoRemessa.IDENTIFICACAO_TRANSACAO_DESTINATARIO.getTamanho());

        var identificadorTipo = formatField(craComarcaHeaderDTO.getIdTransacaoTipo(),
            CabecalhoProtestoRemessa.IDENTIFICACAO_TRANSACAO_TIPO.getTamanho());

        // Counts and sequence numbers are zero-padded but never cut. A value with more digits than
        // the width widens the line and moves every later field to the right.
        var numeroSequencial = formatFieldNumeric(craComarcaHeaderDTO.getSequencialRemessa(),
            CabecalhoProtestoRemessa.NUMERO_SEQUENCIAL_REMESSA.getTamanho());

        var quantidadeRegistro = formatFieldNumeric(craComarcaHeaderDTO.getQtdeRegistrosTransacao(),
            CabecalhoProtestoRemessa.QUANTIDADE_REGISTROS_REMESSA.getTamanho());

        var quantidadeTitulo = formatFieldNumeric(craComarcaHeaderDTO.getQtdeTitulosRemessa(),
            CabecalhoProtestoRemessa.QUANTIDADE_TITULOS_REMESSA.getTamanho());

        var quantidadeIndicacao = formatFieldNumeric(craComarcaHeaderDTO.getQtdeIndicacoesTipo(),
            CabecalhoProtestoRemessa.QUANTIDADE_ORIGINAIS_REMESSA.getTamanho());

        var quantidadeOriginal = formatFieldNumeric(craComarcaHeaderDTO.getQtdeTitulosOriginaisRemessa(),
            CabecalhoProtestoRemessa.QUANTIDADE_ORIGINAIS_REMESSA.getTamanho());

        var identificacaoAgencia = formatField(craComarcaHeaderDTO.getNumIdApresentante(),
            CabecalhoProtestoRemessa.IDENTIFICACAO_AGENCIA_CENTRALIZADORA.getTamanho());

        var versaoLayout = formatFieldNumeric(craComarcaHeaderDTO.getVersaoLayout(),
            CabecalhoProtestoRemessa.VERSAO_LAYOUT.getTamanho());

        var codigoMunicipioPraca = formatField(craComarcaHeaderDTO.getCodMunicipio(),
            CabecalhoProtestoRemessa.CODIGO_MUNICIPIO_PRACA_PAGAMENTO.getTamanho());

        var complementoRegistro = formatField(craComarcaHeaderDTO.getCodApresentanteCompleto(),
            CabecalhoProtestoRemessa.COMPLEMENTO_REGISTRO.getTamanho());

        var numeroSequencialArquivo = formatFieldNumeric(craComarcaHeaderDTO.getSequencialRegistro(),
            CabecalhoProtestoRemessa.NUMERO_SEQUENCIAL_REGISTRO_ARQUIVO.getTamanho());

        // Argument order is the column order of the line. The fields have no separators, so
        // swapping two arguments silently places data in the wrong positions.
        escreverLinha(
            identificadorRegistro,
            codigoPortador,
            nomePortador,
            dataMovimento,
            identificadorRemetente,
            identificadorDestinatario,
            identificadorTipo,
            numeroSequencial,
            quantidadeRegistro,
            quantidadeTitulo,
            quantidadeIndicacao,
            quantidadeOriginal,
            identificacaoAgencia,
            versaoLayout,
            codigoMunicipioPraca,
            complementoRegistro,
            numeroSequencialArquivo);
    }

    /**
     * Emits the trailer line. Like the header, its position in the file depends only on when it is
     * called, so it must be called after the last detail to end the file.
     */
    public void gerarRodape(CraComarcaTraillerDTO craComarcaTraillerDTO) {
        var identificadorRegistro = formatFieldNumeric(craComarcaTraillerDTO.getIdTrailler(),
            RodapeProtestoRemessa.IDENTIFICADOR_REGISTRO.getTamanho());

        var codigoPortador = formatFieldNumeric(craComarcaTraillerDTO.getCodApresentante(),
            RodapeProtestoRemessa.CODIGO_PORTADOR.getTamanho());

        var nomePortador = formatField(craComarcaTraillerDTO.getNomeApresentante(),
            RodapeProtestoRemessa.NOME_PORTADOR.getTamanho());

        var dataMovimento = formatFieldNumeric(craComarcaTraillerDTO.getDataEnvioRemessa(),
            RodapeProtestoRemessa.DATA_MOVIMENTO.getTamanho());

        // The formatFieldNumeric overload is picked at compile time from each getter's return
        // type. A BigDecimal getter makes the value be written in hundredths with no decimal
        // point.
        var somatorioSegurancaQtde = formatFieldNumeric(craComarcaTraillerDTO.getSomatoriaDeSeguranca(),
            RodapeProtestoRemessa.SOMATORIO_SEGURANCA_QTDE_REMESSA.getTamanho());

        var somatorioSegurancaValor = formatFieldNumeric(craComarcaTraillerDTO.getSomatoriaSaldoTitulo(),
            RodapeProtestoRemessa.SOMATORIO_SEGURANCA_VALOR_REMESSA.getTamanho());

        // Unlike the detail line, the trailer takes its complement text from the DTO, upper-cased
        // and padded or cut to width like any text field.
        var complementoRegistro = formatField(craComarcaTraillerDTO.getComplementoRegistro(),
            RodapeProtestoRemessa.COMPLEMENTO_REGISTRO.getTamanho());

        var numeroSequencialArquivo = formatFieldNumeric(craComarcaTraillerDTO.getSequencialRegistro(),
            RodapeProtestoRemessa.NUMERO_SEQUENCIAL_REGISTRO_ARQUIVO.getTamanho());

        // Eight fields are concatenated in this order. The line's total length is the sum of their
        // widths, plus any digits that overflow a numeric field.
        escreverLinha(
            identificadorRegistro,
            codigoPortador,
            nomePortador,
            dataMovimento,
            somatorioSegurancaQtde,
            somatorioSegurancaValor,
            complementoRegistro,
            numeroSequencialArquivo);
    }

    /**
     * Emits one detail line for a single DTO. Call it once per record between the header and the
     * trailer, since nothing here checks the order.
     */
    public void gerarDetalhe(CraComarcaTransacaoDTO craComarcaTransacaoDTO) {
        var identificadorRegistro = formatFieldNumeric(craComarcaTransacaoDTO.getIdTransacao(),
            DetalheProtestoRemessa.IDENTIFICADOR_REGISTRO.getTamanho());

        var codigoPortador = formatFieldNumeric(craComarcaTransacaoDTO.getCodApresentante(),
            DetalheProtestoRemessa.CODIGO_PORTADOR.getTamanho());

        var agenciaCedente = formatField(craComarcaTransacaoDTO.getCodCedenteTitulo(),
            DetalheProtestoRemessa.AGENCIA_CODIGO_CEDENTE.getTamanho());

        var nomeCedente = formatField(craComarcaTransacaoDTO.getNomeCedente(),
            DetalheProtestoRemessa.NOME_CEDENTE_FAVORECIDO.getTamanho());

        var nomeSacador = formatField(craComarcaTransacaoDTO.getNomeSacador(),
            DetalheProtestoRemessa.NOME_SACADOR_VENDEDOR.getTamanho());

        var documentoSacador = formatField(craComarcaTransacaoDTO.getNumCnpjSacador(),
            DetalheProtestoRemessa.DOCUMENTO_SACADOR.getTamanho());

        var enderecoSacador = formatField(craComarcaTransacaoDTO.getEnderecoSacador(),
            DetalheProtestoRemessa.ENDERECO_SACADOR_VENDEDOR.getTamanho());

        var cepSacador = formatFieldNumeric(craComarcaTransacaoDTO.getCepSacador(),
            DetalheProtestoRemessa.CEP_SACADOR_VENDEDOR.getTamanho());

        var cidadeSacador = formatField(craComarcaTransacaoDTO.getCidadeSacador(),
            DetalheProtestoRemessa.CIDADE_SACADOR_VENDEDOR.getTamanho());

        var ufSacador = formatField(craComarcaTransacaoDTO.getUfSacador(),
            DetalheProtestoRemessa.UF_SACADOR_VENDEDOR.getTamanho());

        var nossoNumero = formatFieldNumeric(craComarcaTransacaoDTO.getNossoNumero(),
            DetalheProtestoRemessa.NOSSO_NUMERO.getTamanho());

        var especieTituloCda = formatField(craComarcaTransacaoDTO.getEspecieTitulo(),
            DetalheProtestoRemessa.ESPECIE_TITULO_CDA.getTamanho());

        var numeroTitulo = formatField(craComarcaTransacaoDTO.getNumTitulo(),
            DetalheProtestoRemessa.NUMERO_TITULO.getTamanho());

        var dataEmissaoTitulo = formatFieldNumeric(craComarcaTransacaoDTO.getDataEmissaoTitulo(),
            DetalheProtestoRemessa.DATA_EMISSAO_TITULO.getTamanho());

        var dataVencimentoTitulo = formatFieldNumeric(craComarcaTransacaoDTO.getDataVencimentoTitulo(),
            DetalheProtestoRemessa.DATA_VENCIMENTO_TITULO.getTamanho());

        var tipoMoeda = formatFieldNumeric(craComarcaTransacaoDTO.getTipoMoeda(),
            DetalheProtestoRemessa.TIPO_MOEDA.getTamanho());

        // If the getter returns BigDecimal, a value of 150.75 becomes 15075 and is zero-padded.
        // With a width of 14 that gives "00000000015075".
        var valorTitulo = formatFieldNumeric(craComarcaTransacaoDTO.getValorTitulo(),
            DetalheProtestoRemessa.VALOR_TITULO.getTamanho());

        var saldoTitulo = formatFieldNumeric(craComarcaTransacaoDTO.getSaldoTitulo(),
            DetalheProtestoRemessa.SALDO_TITULO.getTamanho());

        var pracaProtesto = formatField(craComarcaTransacaoDTO.getPracaPagamento(),
            DetalheProtestoRemessa.PRACA_PROTESTO.getTamanho());

        var tipoEndosso = formatField(craComarcaTransacaoDTO.getTipoEndosso(),
            DetalheProtestoRemessa.TIPO_ENDOSSO.getTamanho());

        var informacoesAceite = formatField(craComarcaTransacaoDTO.getInfoAceite(),
            DetalheProtestoRemessa.INFORMACOES_ACEITE.getTamanho());

        var numeroControleDevedor = formatFieldNumeric(craComarcaTransacaoDTO.getSequencialDevedoresNoMesmoTitulo(),
            DetalheProtestoRemessa.NUMERO_CONTROLE_DEVEDOR.getTamanho());

        var nomeDevedor = formatField(craComarcaTransacaoDTO.getNomeDevedor(),
            DetalheProtestoRemessa.NOME_DEVEDOR.getTamanho());

        var tipoIdentificadorDevedor = formatFieldNumeric(craComarcaTransacaoDTO.getTipoDocumentoDevedor(),
            DetalheProtestoRemessa.TIPO_IDENTIFICACAO_DEVEDOR.getTamanho());

        // A document number is written as digits only if the getter supplies digits. Separators in
        // a String value would be kept and zero-padded like any other characters.
        var numeroIdentificadorDevedor = formatFieldNumeric(craComarcaTransacaoDTO.getNumDocumentoDevedor(),
            DetalheProtestoRemessa.NUMERO_IDENTIFICADOR_DEVEDOR.getTamanho());

        // Text field, so null becomes all spaces rather than failing.
        var documentoDevedor = formatField(craComarcaTransacaoDTO.getRg(),
            DetalheProtestoRemessa.DOCUMENTO_DEVEDOR.getTamanho());

        var enderecoDevedor = formatField(craComarcaTransacaoDTO.getEnderecoDevedor(),
            DetalheProtestoRemessa.ENDERECO_DEVEDOR.getTamanho());

        var cepDevedor = formatFieldNumeric(craComarcaTransacaoDTO.getCepDevedor(),
            DetalheProtestoRemessa.CEP_DEVEDOR.getTamanho());

        var cidadeDevedor = formatField(craComarcaTransacaoDTO.getCidadeDevedor(),
            DetalheProtestoRemessa.CIDADE_DEVEDOR.getTamanho());

        var ufDevedor = formatField(craComarcaTransacaoDTO.getUfDevedor(),
            DetalheProtestoRemessa.UF_DEVEDOR.getTamanho());

        var codigoCartorio = formatFieldNumeric(craComarcaTransacaoDTO.getCodCartorio(),
            DetalheProtestoRemessa.CODIGO_CARTORIO.getTamanho());

        var numeroProtocoloCartorio = formatField(craComarcaTransacaoDTO.getNumProtocoloCartorio(),
            DetalheProtestoRemessa.NUMERO_PROTOCOLO_CARTORIO.getTamanho());

        var tipoOcorrencia = formatField(craComarcaTransacaoDTO.getTipoOcorrencia(),
            DetalheProtestoRemessa.TIPO_OCORRENCIA.getTamanho());

        var dataProtocolo = formatFieldNumeric(craComarcaTransacaoDTO.getDataProtocolo(),
            DetalheProtestoRemessa.DATA_PROTOCOLO.getTamanho());

        var valorCustaCartorio = formatFieldNumeric(craComarcaTransacaoDTO.getValorCustasCartorio(),
            DetalheProtestoRemessa.VALOR_CUSTA_CARTORIO.getTamanho());

        var declaracaoPortador = formatField(craComarcaTransacaoDTO.getDeclaracaoPortador(),
            DetalheProtestoRemessa.DECLARACAO_PORTADOR.getTamanho());

        var dataOcorrencia = formatFieldNumeric(craComarcaTransacaoDTO.getDataOcorrencia(),
            DetalheProtestoRemessa.DATA_OCORRENCIA.getTamanho());

        var codigoIrregularidade = formatField(craComarcaTransacaoDTO.getCodIrregularidade(),
            DetalheProtestoRemessa.CODIGO_IRREGULARIDADE.getTamanho());

        var bairroDevedor = formatField(craComarcaTransacaoDTO.getBairroDevedor(),
            DetalheProtestoRemessa.BAIRRO_DEVEDOR.getTamanho());

        var valorCustaCartorioDistribuidor = formatFieldNumeric(craComarcaTransacaoDTO.getValorCustasCartorioDistribuidor(),
            DetalheProtestoRemessa.VALOR_CUSTA_CARTORIO_DISTRIBUIDOR.getTamanho());

        var registroDistribuicao = formatFieldNumeric(craComarcaTransacaoDTO.getRegistroDistribuicao(),
            DetalheProtestoRemessa.REGISTRO_DISTRIBUICAO.getTamanho());

        var valorGravacaoEletronica = formatFieldNumeric(craComarcaTransacaoDTO.getValorGravacaoEletronicaEDemaisDespesas(),
            DetalheProtestoRemessa.VALOR_GRAVACAO_ELETRONICA.getTamanho());

        var numeroOperacaoBanco = formatFieldNumeric(craComarcaTransacaoDTO.getNumOperacaoBanco(),
            DetalheProtestoRemessa.NUMERO_OPERACAO_BANCO.getTamanho());

        var numeroContratoBanco = formatFieldNumeric(craComarcaTransacaoDTO.getNumContratoBanco(),
            DetalheProtestoRemessa.NUMERO_CONTRATO_BANCO.getTamanho());

        var numeroParcelaContrato = formatFieldNumeric(craComarcaTransacaoDTO.getNumParcelaContrato(),
            DetalheProtestoRemessa.NUMERO_PARCELA_CONTRATO.getTamanho());

        var tipoLetraCambio = formatField(craComarcaTransacaoDTO.getTipoLetraCambio(),
            DetalheProtestoRemessa.TIPO_LETRA_CAMBIO.getTamanho());

        var complementoCodigoIrregularidade = formatField(craComarcaTransacaoDTO.getComplementoCodIrregularidade(),
            DetalheProtestoRemessa.COMPLEMENTO_CODIGO_IRREGULARIDADE.getTamanho());

        var protestoMotivoFalencia = formatField(craComarcaTransacaoDTO.getProtestoPorMotivoFalencia(),
            DetalheProtestoRemessa.PROTESTO_MOTIVO_FALENCIA.getTamanho());

        var instrumentoProtesto = formatField(craComarcaTransacaoDTO.getInstrumentoDeProtesto(),
            DetalheProtestoRemessa.INSTRUMENTO_PROTESTO.getTamanho());

        var valorDemaisDespesas = formatFieldNumeric(craComarcaTransacaoDTO.getValorDemaisDespesas(),
            DetalheProtestoRemessa.VALOR_DEMAIS_DESPESAS.getTamanho());

        // The complement is spaces only. The DTO is not consulted for this field.
        var complementoRegistro = formatField(EMPTY_COMPLEMENT,
            DetalheProtestoRemessa.COMPLEMENTO_REGISTRO.getTamanho());

        // The sequence number is zero-padded but not truncated, so values wider than
        // NUMERO_SEQUENCIAL_ARQUIVO's width lengthen the line.
        var numeroSequencialArquivo = formatFieldNumeric(craComarcaTransacaoDTO.getSequencialRegistro(),
            DetalheProtestoRemessa.NUMERO_SEQUENCIAL_ARQUIVO.getTamanho());

        // The fifty-two fields are joined in exactly this order. Inserting or moving one argument
        // shifts every column after it.
        escreverLinha(
                identificadorRegistro,
                codigoPortador,
                agenciaCedente,
                nomeCedente,
                nomeSacador,
                documentoSacador,
                enderecoSacador,
                cepSacador,
                cidadeSacador,
                ufSacador,
                nossoNumero,
                especieTituloCda,
                numeroTitulo,
                dataEmissaoTitulo,
                dataVencimentoTitulo,
                tipoMoeda,
                valorTitulo,
                saldoTitulo,
                pracaProtesto,
                tipoEndosso,
                informacoesAceite,
                numeroControleDevedor,
                nomeDevedor,
                tipoIdentificadorDevedor,
                numeroIdentificadorDevedor,
                documentoDevedor,
                enderecoDevedor,
                cepDevedor,
                cidadeDevedor,
                ufDevedor,
                codigoCartorio,
                numeroProtocoloCartorio,
                tipoOcorrencia,
                dataProtocolo,
                valorCustaCartorio,
                declaracaoPortador,
                dataOcorrencia,
                codigoIrregularidade,
                bairroDevedor,
                valorCustaCartorioDistribuidor,
                registroDistribuicao,
                valorGravacaoEletronica,
                numeroOperacaoBanco,
                numeroContratoBanco,
                numeroParcelaContrato,
                tipoLetraCambio,
                complementoCodigoIrregularidade,
                protestoMotivoFalencia,
                instrumentoProtesto,
                valorDemaisDespesas,
                complementoRegistro,
                numeroSequencialArquivo);
    }

    /**
     * Shared writer for all three record kinds. It joins the already-formatted fields and appends
     * the result to the open zip entry.
     */
    private void escreverLinha(String... campos) {
        // Fields are joined with no separator and each line ends with a single "\n", so record
        // boundaries rely on the newline alone.
        var linha = String.join("", campos) + "\n";

        try {
            // getBytes() with no argument uses the platform default charset. Accented characters
            // can therefore take different byte counts on different machines, while the padding
            // counts characters, not bytes.
            var data = linha.getBytes();
            // The bytes are compressed into outStream as they are written. Calling this after
            // finalizarGeracaoArquivo fails because the stream is closed.
            zipOutStream.write(data, 0, data.length);
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao escrever no arquivo txt da protesto remessa.", ex);
        }
    }

    /**
     * Must be the last call. It finishes the entry and the archive so outStream holds a readable
     * zip, and any later gerar call throws.
     */
    public void finalizarGeracaoArquivo() {
        try {
            // Closing the entry first flushes the compressed data for the text file and records
            // its size and checksum.
            zipOutStream.closeEntry();
            // Closing the zip stream writes the archive's central directory into outStream.
            // Without it the buffer cannot be opened as a zip.
            zipOutStream.close();
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao finalizar geração do txt da protesto remessa.", ex);
        }
    }

    /**
     * Used for alphanumeric fields. Null becomes an empty string, and the text is upper-cased,
     * right-padded with spaces and cut to the width. For example "abc" at width 5 gives "ABC  ",
     * and "abcdefg" at width 5 gives "ABCDE".
     */
    private String formatField(String value, Long tamanho) {
        // Padding happens before truncating, so the result is always exactly tamanho characters,
        // whatever the input length.
        return StringUtils.truncate(
            StringUtils.rightPad(StringUtils.defaultString(value).toUpperCase(), tamanho.intValue()),
            tamanho.intValue()
        );
    }

    /**
     * numero.toString() throws NullPointerException on a null value, so Long fields have no
     * default. Example: 42 at width 6 gives "000042".
     */
    private String formatFieldNumeric(Long numero, Long tamanho) {
        // leftPad only adds characters, so 1234567 at width 3 stays "1234567" and the line grows
        // longer.
        return StringUtils.leftPad(numero.toString(), tamanho.intValue(), "0");
    }

    /**
     * Used for String values that are meant to be numeric. No digit check or truncation is done,
     * so "12A" at width 5 becomes "0012A".
     */
    private String formatFieldNumeric(String numero, Long tamanho) {
        // StringUtils.leftPad returns null for a null input, so unlike formatField this overload
        // does not turn null into padding.
        return StringUtils.leftPad(numero, tamanho.intValue(), "0");
    }

    /**
     * Monetary values are written as whole hundredths. A null amount is treated as zero, so it
     * becomes a field of zeros.
     */
    private String formatFieldNumeric(BigDecimal value, Long tamanho) {
        // longValue() drops any fraction left after multiplying by 100. For example 12.345 gives
        // 1234.5 and then 1234, so the third decimal place is discarded, not rounded.
        var valorMultiplicadoPorCem = Optional.ofNullable(value)
            .map(valor -> valor.multiply(BigDecimal.valueOf(100)).longValue())
            .orElse(0L);

        // Delegates to the Long overload, so the same zero padding applies and over-wide values
        // are not cut.
        return formatFieldNumeric(valorMultiplicadoPorCem, tamanho);
    }

}
