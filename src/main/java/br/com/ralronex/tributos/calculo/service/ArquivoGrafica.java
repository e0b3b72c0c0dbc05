/*
 * Builds, in memory, a ZIP archive that holds a single fixed-width text file for the print shop.
 * The constructor opens the archive entry. Each gerarSegmento method turns its inputs into padded
 * or truncated fields and appends one line, or in the case of segment O one line per boleto,
 * through escreverLinha. Each line starts with a ten-digit running sequence shared by all
 * segments. Callers must construct the object, emit the segments in the order the layout expects,
 * call finalizaGeracaoArquivo, and only then read getOutStream.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.caelum.stella.tinytype.CNPJ;
import br.com.caelum.stella.tinytype.CPF;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoA;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoArquivoGrafica;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoC;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoD;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoE;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoF;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoJ;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoN;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoO;
import br.com.ralronex.tributos.calculo.domain.arquivografica.SegmentoZ;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaBoletoDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaCampoVariavelDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaItemDTO;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance yields one archive, and the line counter is never reset. Writing a segment after
 * finalizaGeracaoArquivo reaches a closed ZipOutputStream, which fails with an IOException that
 * surfaces as a RuntimeException.
 */
public class ArquivoGrafica {
    /**
     * Holds the compressed ZIP bytes. They form a readable archive only after
     * finalizaGeracaoArquivo, because closing the ZIP stream is what writes its central directory.
     */
    @Getter
    private ByteArrayOutputStream outStream;
    /**
     * Wraps outStream. Every line written by any segment goes through it into the one entry opened
     * in the constructor.
     */
    private ZipOutputStream zipOutStream;

    /**
     * Starts at 1 and advances once per written line in any segment, so the numbering runs across
     * the whole file rather than per segment.
     */
    private AtomicLong sequenciaLinha = new AtomicLong(1);

    /**
     * The entry name is nomeArquivo plus ".txt", so "remessa" becomes "remessa.txt". putNextEntry
     * must run before any write, or ZipOutputStream would have no open entry to receive the data.
     */
    public ArquivoGrafica(String nomeArquivo){
        try {
            this.outStream = new ByteArrayOutputStream();
            this.zipOutStream = new ZipOutputStream(this.outStream);
            ZipEntry e = new ZipEntry(String.format("%s.txt", nomeArquivo));
            this.zipOutStream.putNextEntry(e);
        }
        catch (IOException ex){
            throw new RuntimeException("Não foi possível criar o arquivo para gráfica.", ex);
        }
    }

    /**
     * Line layout is the ten-digit sequence, the segment letter, a hyphen, then all fields joined
     * with no separator, then a newline. For example, the third line with segment "A" and fields
     * "12" and "AB" becomes "0000000003A-12AB\n".
     */
    private void escreverLinha(String segmento, String ... campos){
        String linhaComSequencia = getSequenciaLinha() + segmento + "-" +  String.join("", campos) +  "\n";
        try {
            // getBytes uses the platform default charset. Field widths are counted in characters,
            // so a line with accented text can take more bytes than characters.
            byte[] data = linhaComSequencia.getBytes();
            this.zipOutStream.write(data, 0, data.length);
        }
        catch (IOException ex){
            throw new RuntimeException("Erro ao escrever no arquivo para gráfica.", ex);
        }
    }

    /**
     * A null number becomes 0. It is left-padded with zeros to the field width and then truncated
     * keeping its leftmost characters. With width 5, 42 gives "00042", while 1234567 gives
     * "12345", losing its rightmost digits.
     */
    private String formatField(Long value, SegmentoArquivoGrafica campo) {
        Long valueOrDefault = Optional.ofNullable(value).orElse(0L);

        return StringUtils.truncate(
                completaZeroEsquerda(valueOrDefault, campo.getTamanho()),
                campo.getTamanho().intValue()
        );
    }

    /**
     * Takes the width from the layout enum and delegates to the width-based overload below.
     */
    private String formatField(String value, SegmentoArquivoGrafica campo) {
        return formatField(value, campo.getTamanho());
    }
    /**
     * A null string becomes empty, is right-padded with spaces and is then cut to the width. With
     * width 4, "ab" gives "ab  " and "abcdef" gives "abcd". A negative width makes
     * StringUtils.truncate throw IllegalArgumentException.
     */
    private String formatField(String value, Long tamanho){
        return StringUtils.truncate(
                StringUtils.rightPad(StringUtils.defaultString(value), tamanho.intValue()),
                tamanho.intValue()
        );
    }

    /**
     * The date is written as yyyyMMdd text and padded like a string. A null date therefore
     * produces a blank field rather than zeros.
     */
    private String formatField(LocalDate date, SegmentoArquivoGrafica campo){
        String formattedDate = Optional.ofNullable(date)
                .map(value -> value.format(DateTimeFormatter.ofPattern("yyyyMMdd")))
                .orElse("");

        return formatField(formattedDate, campo);
    }

    /**
     * The value is scaled by 100 so two decimal places become integer digits, and longValue drops
     * any further fraction. For example, 12.345 gives 1234.5, then 1234. A null value gives 0. The
     * result is zero-padded like any number.
     */
    private String formatField(BigDecimal value, SegmentoArquivoGrafica campo) {
        Long valorMultiplicadoPorCem = Optional.ofNullable(value)
                .map(valor -> valor.multiply(BigDecimal.valueOf(100)).longValue())
                .orElse(0L);

        return formatField(valorMultiplicadoPorCem, campo);
    }

    /**
     * leftPad never shortens a longer number, which is why the numeric formatField truncates
     * afterwards.
     */
    private String completaZeroEsquerda(Long numero, Long quantidadeCasas) {
        return StringUtils.leftPad(numero.toString(), quantidadeCasas.intValue(), "0");
    }

    /**
     * getAndIncrement returns the current value before advancing, so the first line gets
     * "0000000001". Past ten digits the sequence is not truncated and the line grows longer.
     */
    private String getSequenciaLinha() {
        return completaZeroEsquerda(sequenciaLinha.getAndIncrement(), 10L);
    }

    /**
     * Must be called once, after the last segment. It closes the entry and the ZIP stream. Closing
     * a ByteArrayOutputStream has no effect, so getOutStream stays readable afterwards.
     */
    public void finalizaGeracaoArquivo() {
        try {
            this.zipOutStream.closeEntry();
            this.zipOutStream.close();
        }
        catch (IOException ex){
            throw new RuntimeException("Erro ao finalizar geração do arquivo para gráfica.", ex);
        }
    }

    /**
     * Header line. The remittance number comes from the batch id. The processing date is the
     * system date at the moment of the call, not a date stored on the batch.
     */
    public void gerarSegmentoA(CalculoLoteImpressao calculoLoteImpressao, String descricaoEntidade){
        String numeroRemessa = formatField(calculoLoteImpressao.getId(), SegmentoA.NUMERO_REMESSA);
        String dataProcessamento = formatField(LocalDate.now(), SegmentoA.DATA_PROCESSAMENTO);
        String prefeituraMunicipal = formatField(descricaoEntidade, SegmentoA.PREFEITURA_MUNICIPAL);

        escreverLinha("A", numeroRemessa, dataProcessamento, prefeituraMunicipal);
    }

    public void gerarSegmentoC(ArquivoGraficaItemDTO item, ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral){
        // The six location components are combined into a masked inscription by the configuration
        // object. The masked text is then fitted to the field as a plain string.
        String inscricaoComMascara = configuracaoInscricaoCadastral.formatarInscricaoCadastral(
                item.getQuadricula(),
                item.getDistrito(),
                item.getSetor(),
                item.getQuadra(),
                item.getLote(),
                item.getUnidade()
        );

        String tipoCadastro = formatField(item.getTipoCadastro(), SegmentoC.TIPO_CADASTRO);
        String cadastroGeral = formatField(item.getCadastroGeral(), SegmentoC.CADASTRO_GERAL);
        String inscricaoCadastral = formatField(inscricaoComMascara, SegmentoC.INSCRICAO_CADASTRAL);
        String descricaoDivida = formatField(item.getDescricaoDivida(), SegmentoC.DESCRICAO_DIVIDA);
        String divida = formatField(item.getDivida(), SegmentoC.DIVIDA);
        String subdivida = formatField(item.getSubDivida(), SegmentoC.SUBDIVIDA);
        String numeroParcelas = formatField(item.getNumeroParcela(), SegmentoC.NUMERO_PARCELAS);
        String constaDebitoDividaAtiva = formatField(item.getConstaDebitoDividaAtiva(), SegmentoC.CONSTA_DEBITO_DIVIDA_ATIVA);

        escreverLinha(
                "C",
                tipoCadastro,
                cadastroGeral,
                inscricaoCadastral,
                descricaoDivida,
                divida,
                subdivida,
                numeroParcelas,
                constaDebitoDividaAtiva
        );
    }

    /**
     * Taxpayer and mailing-address line for one item. Every field is blank- or zero-filled to its
     * layout width, so the line length does not depend on the data.
     */
    public void gerarSegmentoD(ArquivoGraficaItemDTO item){
        String nomeContribuinte = formatField(item.getNomePessoa(), SegmentoD.NOME_CONTRIBUINTE);
        String logradouro = formatField(item.getEnderecoCorrespondencia(), SegmentoD.LOGRAOUDO);
        String numero = formatField(item.getNumeroCorrespondencia(), SegmentoD.NUMERO);
        String complemento = formatField(item.getComplementoCorrespondencia(), SegmentoD.COMPLEMENTO);
        String bairro = formatField(item.getBairroCorrespondencia(), SegmentoD.BAIRRO);
        String cidade = formatField(item.getCidadeufCorrespondencia(), SegmentoD.CIDADE);
        // Only the digits of the postal code are kept, so "12345-678" becomes "12345678". A null
        // code stays null and becomes a blank field.
        String cep = formatField(StringUtils.getDigits(item.getCepCorrespondencia()), SegmentoD.CEP);
        String uf = formatField(item.getUfCorrespondencia(), SegmentoD.UF);

        // When the item is of the IMOBILIARIO type and has a compromissario code, this field
        // carries a fixed notice text, cut to the field width. Otherwise it is filled with spaces.
        String compromissario = "";
        if(TipoCadastro.IMOBILIARIO.getValue().equals(item.getTipoCadastro()) &&
                Objects.nonNull(item.getCodigoPessoaCompromissario())
        ) {
            compromissario = formatField("***** PEGAR INFORMACAO DO COMPROMISSARIO NO SEGMENTO J *****", SegmentoD.COMPROMISSARIO);
        }
        else {
            compromissario = formatField("", SegmentoD.COMPROMISSARIO);
        }

        // The flag is "1" only when a document is present and passes validation. CPF rules apply
        // when tipoPessoa matches FISICA, and CNPJ rules apply for any other value, including
        // null. An absent or invalid document gives "0". The flag is then padded as text, not as a
        // number.
        String verificacaoCpfCnpj = "0";
        if(Objects.nonNull(item.getCpfCnpj())) {
            if (TipoPessoa.FISICA.getValue().equals(item.getTipoPessoa())) {
                if (new CPF(item.getCpfCnpj()).isValido()) {
                    verificacaoCpfCnpj = "1";
                }
            } else {
                if (new CNPJ(item.getCpfCnpj()).isValid()) {
                    verificacaoCpfCnpj = "1";
                }
            }
        }
        verificacaoCpfCnpj = formatField(verificacaoCpfCnpj, SegmentoD.VERIFICACAO_CPF_CNPJ);

        String tipoPessoa = formatField(item.getTipoPessoa(), SegmentoD.TIPO_PESSOA);
        // The document is written as received, without stripping punctuation, unlike the postal
        // code above.
        String cpfCnpj = formatField(item.getCpfCnpj(), SegmentoD.DOCUMENTO);
        String codigoContribuinte = formatField(item.getCodigoPessoa(), SegmentoD.CODIGO_CONTRIBUINTE);

        escreverLinha(
                "D",
                nomeContribuinte,
                logradouro,
                numero,
                complemento,
                bairro,
                cidade,
                cep,
                uf,
                compromissario,
                verificacaoCpfCnpj,
                tipoPessoa,
                cpfCnpj,
                codigoContribuinte
        );
    }

    public void gerarSegmentoE(ArquivoGraficaItemDTO item){
        // Location line for the property, combining inscription parts, address, inspection data
        // and postal code.
        String quadraLocalizacao = formatField(item.getQuadra(), SegmentoE.QUADRA_INSCRICAO_CADASTRAL);
        String loteLocalizacao = formatField(item.getLote(), SegmentoE.LOTE_INSCRICAO_CADASTRAL);
        String faceQuadraLocalizacao = formatField(item.getFaceQuadra(), SegmentoE.FACE_QUADRA);
        // Street type and street name are joined with a space and then trimmed, so a missing part
        // leaves no stray blank. A null type with "Central" gives "Central".
        String logradouroLocalizacao = formatField(StringUtils.trim(StringUtils.defaultString(item.getTipoLogradouroLocalizacao()) + " " + StringUtils.defaultString(item.getLogradouroLocalizacao())), SegmentoE.LOGRADOURO);
        String numeroLocalizacao = formatField(item.getNumeroLocalizacao(), SegmentoE.NUMERO);
        String complementoLocalizacao = formatField(item.getComplementoLocalizacao(), SegmentoE.COMPLEMENTO);
        String bairroLocalizacao = formatField(item.getBairroLocalizacao(), SegmentoE.BAIRRO);
        String observacaoCadastro = formatField(item.getObservacaoCadastro(), SegmentoE.OBSERVACAO_CADASTRO);
        String quadraFiscalizacao = formatField(item.getQuadraFiscalizacao(), SegmentoE.QUADRA_FISCALIZACAO);
        String loteFiscalizacao = formatField(item.getLoteFiscalizacao(), SegmentoE.LOTE_FISCALIZACAO);
        String complementoLote = formatField(item.getComplementoLote(), SegmentoE.COMPLEMENTO_LOTE);
        String cepLocalizacao = formatField(StringUtils.getDigits(item.getCepLocalizacao()), SegmentoE.CEP);

        escreverLinha(
                "E",
                quadraLocalizacao,
                loteLocalizacao,
                faceQuadraLocalizacao,
                logradouroLocalizacao,
                numeroLocalizacao,
                complementoLocalizacao,
                bairroLocalizacao,
                observacaoCadastro,
                quadraFiscalizacao,
                loteFiscalizacao,
                complementoLote,
                cepLocalizacao
        );
    }

    public void gerarSegmentoF(ArquivoGraficaItemDTO item){
        // Each value goes through whichever formatField overload matches its getter's declared
        // type. Decimal values are therefore scaled by 100 and zero-padded, while text is
        // space-padded.
        String areaLote = formatField(item.getAreaLote(), SegmentoF.AREA_LOTE);
        String areaTotalConstruida = formatField(item.getAreaTotalConstruida(), SegmentoF.AREA_TOTAL_CONSTRUIDA);
        String valorVenalTerritorial = formatField(item.getValorVenalTerritorial(), SegmentoF.VALOR_VENAL_TERRITORIAL);
        String valorVenalPredial = formatField(item.getValorVenalPredial(), SegmentoF.VALOR_VENAL_PREDIAL);
        String somaTestadas = formatField(item.getSomaTestadas(), SegmentoF.SOMA_TESTADAS);
        String testadaPrincipal = formatField(item.getTamanhoTestadaPrincipal(), SegmentoF.TESTADA_PRINCIPAL);
        String aliquota = formatField(item.getAliquota(), SegmentoF.ALIQUOTA);
        String loteamento = formatField(item.getLoteamento(), SegmentoF.LOTEAMENTO);
        String descricaoLoteamento = formatField(item.getDescricaoLoteamento(), SegmentoF.DESCRICAO_LOTEAMENTO);
        String somaValorTerritorialPredial = formatField(item.getSomaValorVenalTerritorialPredial(), SegmentoF.SOMA_VALOR_TERRITORIAL_PREDIAL);
        String areaTotalInscricao = formatField(item.getAreaTotalInscricao(), SegmentoF.AREA_TOTAL_INSCRICAO);

        escreverLinha(
                "F",
                areaLote,
                areaTotalConstruida,
                valorVenalTerritorial,
                valorVenalPredial,
                somaTestadas,
                testadaPrincipal,
                aliquota,
                loteamento,
                descricaoLoteamento,
                somaValorTerritorialPredial,
                areaTotalInscricao
        );
    }

    /**
     * Line for the compromissario. It repeats segment D's document-validation rule using the
     * compromissario's own type and document.
     */
    public void gerarSegmentoJ(ArquivoGraficaItemDTO item){
        String nomeCompromissario = formatField(item.getNomePessoaCompromissario(), SegmentoJ.NOME_CONTRIBUINTE_COMPROMISSARIO);

        String verificacaoCpfCnpj = "0";
        if(Objects.nonNull(item.getCpfCnpjCompromissario())) {
            if (TipoPessoa.FISICA.getValue().equals(item.getTipoPessoaCompromissario())) {
                if (new CPF(item.getCpfCnpjCompromissario()).isValido()) {
                    verificacaoCpfCnpj = "1";
                }
            } else {
                if (new CNPJ(item.getCpfCnpjCompromissario()).isValid()) {
                    verificacaoCpfCnpj = "1";
                }

            }
        }
        verificacaoCpfCnpj = formatField(verificacaoCpfCnpj, SegmentoJ.VERIFICACAO_CPF_CNPJ_COMPROMISSARIO);
        String tipoPessoaCompromissario = formatField(item.getTipoPessoaCompromissario(), SegmentoJ.TIPO_PESSOA_COMPROMISSARIO);
        String cpfCnpjCompromissario = formatField(item.getCpfCnpjCompromissario(), SegmentoJ.DOCUMENTO_COMPROMISSARIO);
        String codigoContribuinte = formatField(item.getCodigoPessoaCompromissario(), SegmentoJ.CODIGO_CONTRIBUINTE_COMPROMISSARIO);

        escreverLinha(
                "J",
                nomeCompromissario,
                verificacaoCpfCnpj,
                tipoPessoaCompromissario,
                cpfCnpjCompromissario,
                codigoContribuinte
        );
    }

    public void gerarSegmentoN(ArquivoGraficaItemDTO item){
        // Writes a single line with the total debt first, then four fields per tribute in list
        // order. With two tributes the line has nine fields, and its length grows with the number
        // of tributes.
        List<String> camposFormatados = new ArrayList<>();
        String valorTotalDebito = formatField(item.getValorTotalDebito(), SegmentoN.VALOR_TOTAL_DEBITO);
        camposFormatados.add(valorTotalDebito);

        // An empty tribute list leaves only the total on the line.
        item.getTributosCarne().forEach(tributoCarne -> {
            camposFormatados.add(formatField(tributoCarne.getCodigoTributo(), SegmentoN.CODIGO_RECEITA));
            camposFormatados.add(formatField(tributoCarne.getValorTributo(), SegmentoN.VALOR_RECEITA));
            camposFormatados.add(formatField(tributoCarne.getDescricaoTributo(), SegmentoN.DESCRICAO_RECEITA));
            camposFormatados.add(formatField(tributoCarne.getApelidoTributo(), SegmentoN.APELIDO_RECEITA));
        });

        escreverLinha("N", camposFormatados.toArray(new String[0]));
    }

    /**
     * Writes one line per boleto, in list order, and each line takes its own sequence number. An
     * empty list writes nothing and does not advance the counter.
     */
    public void gerarSegmentoO(List<ArquivoGraficaBoletoDTO> boletos){
        boletos.forEach(boleto -> {
            List<String> camposFormatados = new ArrayList<>();

            camposFormatados.add(formatField(boleto.getTipoFormaPagamento(), SegmentoO.TIPO_PAGAMENTO));
            camposFormatados.add(formatField(boleto.getIdentificador(), SegmentoO.IDENTIFICADOR));
            camposFormatados.add(formatField(boleto.getDataVencimento(), SegmentoO.DATA_VENCIMENTO));
            camposFormatados.add(formatField(boleto.getInformacaoValorReceita(), SegmentoO.INFORMACAO_VALOR_RECEITA));
            camposFormatados.add(formatField(boleto.getValorPrincipal(), SegmentoO.VALOR_ORIGINAL));
            camposFormatados.add(formatField(boleto.getValorLiquido(), SegmentoO.VALOR_LIQUIDO));
            camposFormatados.add(formatField(boleto.getCodigoBarras(), SegmentoO.CODIGO_BARRAS));
            camposFormatados.add(formatField(boleto.getNossoNumero(), SegmentoO.NOSSO_NUMERO));
            camposFormatados.add(formatField(boleto.getDvNossoNumero(), SegmentoO.DV_NOSSO_NUMEO));
            camposFormatados.add(formatField(boleto.getCarne(), SegmentoO.CARNE));
            camposFormatados.add(formatField(boleto.getBanco(), SegmentoO.BANCO));
            camposFormatados.add(formatField(boleto.getAgencia(), SegmentoO.AGENCIA));
            camposFormatados.add(formatField(boleto.getCodigoCedente(), SegmentoO.CODIGO_CEDENTE));
            camposFormatados.add(formatField(boleto.getFormaPagamento(), SegmentoO.FORMA_PAGAMENTO));
            camposFormatados.add(formatField(boleto.getLinhaDigitavel(), SegmentoO.LINHA_DIGITAVEL));
            camposFormatados.add(formatField(boleto.getTextoQrCode(), SegmentoO.TEXTO_PIX));

            // The tribute block reuses SegmentoN widths, so tribute fields have the same layout
            // here as on the N line.
            boleto.getTributosBoleto().forEach(tributoBoleto -> {
                camposFormatados.add(formatField(tributoBoleto.getCodigoTributo(), SegmentoN.CODIGO_RECEITA));
                camposFormatados.add(formatField(tributoBoleto.getValorTributo(), SegmentoN.VALOR_RECEITA));
                camposFormatados.add(formatField(tributoBoleto.getDescricaoTributo(), SegmentoN.DESCRICAO_RECEITA));
                camposFormatados.add(formatField(tributoBoleto.getApelidoTributo(), SegmentoN.APELIDO_RECEITA));
            });

            escreverLinha("O", camposFormatados.toArray(new String[0]));
        });
    }

    /**
     * Widths come from each DTO instead of a layout enum, so the caller controls this line's
     * layout. An empty list still writes a line holding only the sequence and "Q-".
     */
    public void gerarSegmentoQ(List<ArquivoGraficaCampoVariavelDTO> camposVariaveis) {
        List<String> camposFormatados = new ArrayList<>();

        camposVariaveis.forEach(campoVariavel -> camposFormatados.add(formatField(campoVariavel.getValor(), campoVariavel.getTamanho())));

        escreverLinha("Q", camposFormatados.toArray(new String[0]));
    }

    /**
     * Trailer line. The total is taken from the caller rather than from the line counter, so the
     * two can differ if the caller counts differently.
     */
    public void gerarSegmentoZ(int totalRegistros){
        escreverLinha(
                "Z",
                formatField(Long.valueOf(totalRegistros), SegmentoZ.TOTAL_REGISTROS)
        );
    }
}
