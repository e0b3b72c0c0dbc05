/*
 * Filters a pipe-delimited file, keeping only the blocks of a calculation line plus its item lines
 * that pass two checks. A block is kept when its first line carries a valid origin-system code in
 * the fourth field and at least one item line ends with the given code. createFileDassendaFiltrado
 * validates the code, then streams the kept blocks into "<pathArquivoFiltrado>.tmp", each followed
 * by a generated closing line. It fails if nothing was kept. Otherwise it writes the final file as
 * captured header, then the temp lines, then captured footer, and deletes both the temp file and
 * the input file.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.ProcessamentoArquivoDassendaResutadoDTO;
import br.com.ralronex.tributos.enums.CodigoSistemaOrigem;
import br.com.ralronex.tributos.enums.IdentificacaoLinhaArquivoDassenda;

import org.apache.commons.lang.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtilsDassenda {

  /**
   * Throws on null or empty, before any file is opened, so a missing code leaves no temp file
   * behind.
   */
  private static void validarCodigoTom(String codigoTom) {
    if (StringUtils.isEmpty(codigoTom)) {
      throw new EloValidationException("O parâmetro CODIGOTOM deve ser preenchido antes da importação");
    }
  }

  public static void createFileDassendaFiltrado(
          String pathArquivo,
          String pathArquivoFiltrado,
          String codigoTom) throws IOException {

    validarCodigoTom(codigoTom);

    File inputFile = new File(pathArquivo);
    // FileWriter truncates any existing file with this name.
    File tempFile = new File(pathArquivoFiltrado + ".tmp");

    ProcessamentoArquivoDassendaResutadoDTO resultado = processarArquivoOriginal(inputFile, tempFile, codigoTom);

    // Runs before the final file is written, so when nothing is kept no output file is produced
    // and both the temp file and the input are deleted.
    validarTotalRegistros(resultado, tempFile, inputFile);

    escreverArquivoFinal(
      resultado.getCabecalhoOriginal(),
      resultado.getRodapeOriginal(),
      pathArquivoFiltrado,
      tempFile
    );

    // The input file is deleted too, so callers cannot reread pathArquivo afterwards; the results
    // of delete are ignored.
    limparArquivosTemporarios(tempFile, inputFile);
  }

  private static void validarTotalRegistros(
    ProcessamentoArquivoDassendaResutadoDTO resultado,
    File tempFile,
    File inputFile) {
    // The count includes one closing line per kept block, so any kept block adds at least 2.
    if (resultado.getTotalRegistrosFiltrados() == 0) {
      limparArquivosTemporarios(tempFile, inputFile);
      throw new EloValidationException("Ocorreu um problema com o arquivo, nenhum registro/bloco válido foi encontrado");
    }
  }

  private static ProcessamentoArquivoDassendaResutadoDTO processarArquivoOriginal(
    File inputFile,
    File tempFile,
    String codigoTom) throws IOException {

    int totalRegistrosFiltrados = 0;
    String cabecalhoOriginal = null;
    String rodapeOriginal = null;

    // FileReader and FileWriter use the platform default charset; the buffers are 64 KiB.
    try (BufferedReader reader = new BufferedReader(new FileReader(inputFile), 65536);
         BufferedWriter tempWriter = new BufferedWriter(new FileWriter(tempFile), 65536)) {

      List<String> blocoAtual = new ArrayList<>(128);
      String linha;

      while ((linha = reader.readLine()) != null) {
        // Lines are classified and written in trimmed form, and blank lines are dropped.
        String trimmed = linha.trim();
        if (trimmed.isEmpty()) {
          continue;
        }

        // A later header line overwrites an earlier one, so only the last is kept; footers behave
        // the same way.
        if (isCabecalho(trimmed)) {
          cabecalhoOriginal = trimmed;
          continue;
        }

        if (isRodapeArquivo(trimmed)) {
          rodapeOriginal = trimmed;
          continue;
        }

        // A calculation line closes the previous block, which is flushed or dropped before this
        // line joins the new block below. At the first calculation line the list holds only stray
        // item lines, or nothing, which counts 0.
        if (isInicioBloco(trimmed)) {
          totalRegistrosFiltrados += processarBloco(blocoAtual, codigoTom, tempWriter);
          blocoAtual.clear();
        }

        // Lines that are neither calculation nor item lines are dropped. Item lines before the
        // first calculation line form a block of their own, which is judged by its first line.
        if (isLinhaBloco(trimmed)) {
          blocoAtual.add(trimmed);
        }
      }

      // Flushes the final block, since no following calculation line closes it.
      totalRegistrosFiltrados += processarBloco(blocoAtual, codigoTom, tempWriter);
    }

    return new ProcessamentoArquivoDassendaResutadoDTO(cabecalhoOriginal, rodapeOriginal, totalRegistrosFiltrados);
  }

  /**
   * Blank header or footer values are skipped. I/O errors become EloValidationException, and on
   * that path the temp file is not deleted.
   */
  private static void escreverArquivoFinal(
          String cabecalhoOriginal,
          String rodapeOriginal,
          String pathArquivoFiltrado,
          File tempFile) {

    try (BufferedWriter writer = new BufferedWriter(new FileWriter(pathArquivoFiltrado), 65536);
         BufferedReader tempReader = new BufferedReader(new FileReader(tempFile), 65536)){

      if (StringUtils.isNotBlank(cabecalhoOriginal)) {
        writer.write(cabecalhoOriginal);
        writer.newLine();
      }

      String linhaTemp;
      while ((linhaTemp = tempReader.readLine()) != null) {
        writer.write(linhaTemp);
        writer.newLine();
      }

      if (StringUtils.isNotBlank(rodapeOriginal)) {
        writer.write(rodapeOriginal);
        writer.newLine();
      }
    } catch (FileNotFoundException e) {
      throw new EloValidationException("Arquivo não encontrado. " + e.getMessage());
    } catch (IOException e) {
      throw new EloValidationException("Ocorreu um erro ao escrever o novo arquivo. " + e.getMessage());
    }
  }

  /**
   * For a calculation line plus 2 items it writes those 3 lines, then "<closing id>|3", and
   * returns 4.
   */
  private static int processarBloco(List<String> bloco, String codigoTom, BufferedWriter writer) throws IOException {
    if (bloco.isEmpty() || !validarBloco(bloco, codigoTom)) {
      return 0;
    }

    for (String linha : bloco) {
      writer.write(linha);
      writer.newLine();
    }

    writer.write(IdentificacaoLinhaArquivoDassenda.ENCERRAMENTO_CALCULO.toValue() + "|" + bloco.size());
    writer.newLine();

    return bloco.size() + 1;
  }

  private static boolean validarBloco(List<String> bloco, String codigoTom) {
    if (bloco.isEmpty()) {
      return false;
    }

    // The first line is assumed to be the calculation line.
    if (!linhaCalculoValida(bloco.get(0))) {
      return false;
    }

    return blocoContemCodigoTom(bloco, codigoTom);
  }

  private static boolean linhaCalculoValida(String linhaCalculo) {
    // The -1 limit keeps trailing empty fields. Index 3 is the fourth field, e.g. "d" in
    // "A|b|c|d".
    String[] camposCalculo = linhaCalculo.split("\\|", -1);
    return camposCalculo.length >= 4 && CodigoSistemaOrigem.isValido(camposCalculo[3].trim());
  }

  private static boolean blocoContemCodigoTom(List<String> bloco, String codigoTom) {
    // Starts at 1 to skip the calculation line and stops at the first matching item; a block
    // without item lines is rejected.
    for (int i = 1; i < bloco.size(); i++) {
      String linhaItem = bloco.get(i);
      if (linhaItem.startsWith(IdentificacaoLinhaArquivoDassenda.ITEM_CALCULO.toValue() + "|")
        && linhaItemContemCodigoTom(linhaItem, codigoTom)) {
        return true;
      }
    }
    return false;
  }

  private static boolean linhaItemContemCodigoTom(String linhaItem, String codigoTom) {
    String[] camposItem = linhaItem.split("\\|", -1);
    // Only the last non-blank field is compared, exactly and case-sensitively. For example,
    // "X|1|ABC||" splits to [X,1,ABC,"",""] and compares "ABC". A line whose fields are all blank
    // gives false.
    for (int j = camposItem.length - 1; j >= 0; j--) {
      String campo = camposItem[j].trim();
      if (!campo.isEmpty()) {
        return codigoTom.equals(campo);
      }
    }
    return false;
  }

  private static boolean isCabecalho(String linha) {
    return linha.startsWith(IdentificacaoLinhaArquivoDassenda.CABECALHO_ARQUIVO.toValue() + "|");
  }

  private static boolean isRodapeArquivo(String linha) {
    return linha.startsWith(IdentificacaoLinhaArquivoDassenda.ENCERRAMENTO_ARQUIVO.toValue() + "|");
  }

  private static boolean isInicioBloco(String linha) {
    return linha.startsWith(IdentificacaoLinhaArquivoDassenda.CALCULO.toValue() + "|");
  }

  /**
   * Also matches calculation lines, so a block-start line both triggers the flush and becomes the
   * first member of the new block.
   */
  private static boolean isLinhaBloco(String linha) {
    return linha.startsWith(IdentificacaoLinhaArquivoDassenda.CALCULO.toValue() + "|")
      || linha.startsWith(IdentificacaoLinhaArquivoDassenda.ITEM_CALCULO.toValue() + "|");
  }

  private static void limparArquivosTemporarios(File tempFile, File inputFile) {
    tempFile.delete();
    inputFile.delete();
  }
}
