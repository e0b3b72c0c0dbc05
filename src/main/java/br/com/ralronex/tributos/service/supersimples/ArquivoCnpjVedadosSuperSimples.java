/*
 * Builds, in memory, a zipped and pipe-delimited text file listing CNPJs for one Super Simples
 * operation type. The constructor opens a ZipOutputStream over a ByteArrayOutputStream and starts
 * a single entry named after the operation and today's date. Callers then write gerarCabecalho,
 * one gerarDetalhe per CNPJ and gerarRodape, and finish with finalizarGeracaoArquivo. Only after
 * that call does outStream hold the complete zip bytes. Every write goes through escreverLinha,
 * which turns IOException into RuntimeException.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Getter;

public class ArquivoCnpjVedadosSuperSimples {

    private static final String PIPE = "|";
    private static final String TIPO_ENTE_MUNICIPIO = "02";
    private static final String HEADER_IRREGULARIDADES = "00|ARQUIVO_IRREGULARIDADES_TI|";
    private static final String HEADER_REGULARIZACAO = "00|ARQUIVO_REGULARIZAÇÃO|";
    private static final String TRAILER = "999";
    /**
     * Caps the reason codes written per CNPJ; any codes beyond the third are dropped.
     */
    private static final int QUANTIDADE_MAXIMA_MOTIVOS = 3;

    @Getter
    private ByteArrayOutputStream outStream;
    private ZipOutputStream zipOutStream;
    @Getter
    private String nomeArquivo;

    private final TipoOperacaoSuperSimplesSolicitacao tipoOperacao;
    private final String codigoTomMunicipio;

    /**
     * The same raw string is used twice: converted through fromDescricao for the header and detail
     * choices, and compared as text to pick the file name.
     */
    public ArquivoCnpjVedadosSuperSimples(String tipoOperacao, String codigoTomMunicipio) {
        try {
            this.tipoOperacao = TipoOperacaoSuperSimplesSolicitacao.fromDescricao(tipoOperacao);
            this.codigoTomMunicipio = codigoTomMunicipio;

            this.nomeArquivo = getNomeArquivo(tipoOperacao);
            this.outStream = new ByteArrayOutputStream();
            this.zipOutStream = new ZipOutputStream(outStream);
            ZipEntry entry = new ZipEntry(nomeArquivo);
            zipOutStream.putNextEntry(entry);
        } catch (IOException ex) {
            throw new RuntimeException("Não foi possível criar o arquivo CNPJ vedados para super simples.", ex);
        }
    }

    private String getNomeArquivo(String tipoOperacao) {
        LocalDate dataAtual = LocalDate.now();

        // The name is picked by comparing descriptions: INICIAL gives CNPJsVedados_<date>.txt,
        // COMPLEMENTAR gives CNPJsVedadosComplementar_<date>.txt, and any other value gives the
        // Exclusao name. The date comes from LocalDate's ISO toString.
        if (TipoOperacaoSuperSimplesSolicitacao.INICIAL.getDescricao().equals(tipoOperacao)) {
            return String.format("CNPJsVedados_%s.txt", dataAtual);
        } else if (TipoOperacaoSuperSimplesSolicitacao.COMPLEMENTAR.getDescricao().equals(tipoOperacao)) {
            return String.format("CNPJsVedadosComplementar_%s.txt", dataAtual);
        }

        return String.format("CNPJsVedadosExclusao_%s.txt", dataAtual);
    }

    private void escreverLinha(String... campos) {
        // Fields are joined with no separator, so callers insert PIPE themselves. Each line ends
        // in "\n" and is encoded as UTF-8, which also covers the accented regularization header.
        String linha = String.join("", campos) + "\n";

        try {
            byte[] data = linha.getBytes(StandardCharsets.UTF_8);
            zipOutStream.write(data, 0, data.length);
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao escrever no arquivo CNPJ vedados para super simples.", ex);
        }
    }

    public void gerarCabecalho() {
        // Exclusion uses the regularization header and every other type uses the irregularities
        // header. Either way the line reads header, then "02|", then the municipality code.
        String header = TipoOperacaoSuperSimplesSolicitacao.EXCLUSAO.equals(tipoOperacao) ? HEADER_REGULARIZACAO : HEADER_IRREGULARIDADES;
        escreverLinha(header, TIPO_ENTE_MUNICIPIO, PIPE, codigoTomMunicipio);
    }

    public void gerarRodape() {
        escreverLinha(TRAILER);
    }

    public void gerarDetalhe(String cnpj, List<Long> codigosMotivo) {
        // Exclusion lines carry only "01|" and the CNPJ, and codigosMotivo is ignored.
        if (TipoOperacaoSuperSimplesSolicitacao.EXCLUSAO.equals(tipoOperacao)) {
            escreverLinha("01", PIPE, cnpj);
            return;
        }

        // For example, codes [5, 7, 9, 11] give "5|7|9" and the line "01|<cnpj>|5|7|9". An empty
        // list gives "01|<cnpj>" with no trailing pipe.
        String motivos = codigosMotivo.stream()
                .limit(QUANTIDADE_MAXIMA_MOTIVOS)
                .map(String::valueOf)
                .collect(Collectors.joining(PIPE));

        escreverLinha("01", PIPE, cnpj, motivos.isEmpty() ? "" : PIPE + motivos);
    }

    public void finalizarGeracaoArquivo() {
        try {
            // Closing the entry and then the stream writes the zip's closing records, so outStream
            // is not a complete zip until this runs.
            zipOutStream.closeEntry();
            zipOutStream.close();
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao finalizar geração do arquivo CNPJ vedados para super simples.", ex);
        }
    }

}
