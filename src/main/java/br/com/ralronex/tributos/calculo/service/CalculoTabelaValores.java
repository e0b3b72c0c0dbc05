/*
 * Compiles a list of value tables into an OpenL rules engine and evaluates any of those tables by
 * name. The constructor creates a temporary file, has RalronexRulesTableBuilder write each
 * TabelaValor into a one-sheet workbook backed by that file, and saves it. RulesEngineFactory then
 * compiles the same source into a service object. The constructor deletes the file whether or not
 * compilation succeeds. Public interface methods are indexed by name, and calculaTabelaValores
 * converts its arguments and invokes the matching method reflectively.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.exception.TabelaValorException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.openl.rules.lang.xls.XlsSheetSourceCodeModule;
import org.openl.rules.lang.xls.XlsWorkbookSourceCodeModule;
import org.openl.rules.lang.xls.load.SimpleWorkbookLoader;
import org.openl.rules.lang.xls.load.WorkbookLoader;
import org.openl.rules.runtime.RulesEngineFactory;
import org.openl.rules.table.xls.XlsSheetGridModel;
import org.openl.rules.table.xls.builder.CreateTableException;
import org.openl.source.impl.ModuleFileSourceCodeModule;
import org.openl.syntax.exception.CompositeOpenlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.ConversionService;
import org.springframework.util.ReflectionUtils;

public class CalculoTabelaValores {

  private static final Logger LOGGER = LoggerFactory.getLogger(CalculoTabelaValores.class);
  private static final String PREFIXO_ARQUIVO = "openL_tabela_valor";
  private static final String TIPO_ARQUIVO = ".xlsx";

  private final ConversionService conversionService;
  private final ModuleFileSourceCodeModule source;
  private final RalronexRulesTableBuilder builder;
  /**
   * These three fields stay null until build runs inside the constructor, so only a fully
   * constructed instance can evaluate tables.
   */
  private RulesEngineFactory<Object> rulesEngineFactory;
  private Object service;
  private Map<String, Method> metodosDisponiveis;

  /**
   * Every instance creates its own file. The file is removed by the constructor once the engine is
   * built.
   */
  private static File createTempFile() {
    try {
      return File.createTempFile(PREFIXO_ARQUIVO, TIPO_ARQUIVO);
    } catch (IOException ex) {
      LOGGER.error(
          "Não foi possível criar o arquivo temporário para as tabelas de valores. {}",
          ex.getMessage());
      throw new TabelaValorException(
          "Não foi possível criar o arquivo temporário para as tabelas de valores.", ex);
    }
  }

  public CalculoTabelaValores(
      ConversionService conversionService, List<TabelaValor> tabelasValores) {

    File file = createTempFile();
    this.conversionService = conversionService;
    try {
      // The source module is built from the temp file's URL. Both the workbook loader and the
      // engine factory read through this same module.
      this.source = new ModuleFileSourceCodeModule(file.toURI().toURL(), PREFIXO_ARQUIVO);
    } catch (MalformedURLException ex) {
      LOGGER.error("Não foi possível encontrar o arquivo das tabelas de valores. {}", ex.getMessage());
      throw new TabelaValorException("Não foi possível encontrar o arquivo das tabelas de valores.", ex);
    }

    HSSFWorkbook workbook = new HSSFWorkbook();
    workbook.createSheet(PREFIXO_ARQUIVO);
    WorkbookLoader loader = new SimpleWorkbookLoader(workbook);
    XlsWorkbookSourceCodeModule workbookSource = new XlsWorkbookSourceCodeModule(this.source, loader);
    XlsSheetSourceCodeModule sheetSource = new XlsSheetSourceCodeModule(0, workbookSource);
    XlsSheetGridModel gridModel = new XlsSheetGridModel(sheetSource);
    this.builder = new RalronexRulesTableBuilder(gridModel);

    // The tables must be saved before build, because the engine compiles whatever the save
    // produced. The finally block removes the temp file on both success and failure, and a failed
    // delete is only logged.
    try {
      this.addTabelaValor(tabelasValores);
      this.build();
    } finally {
      if (!file.delete()) {
        LOGGER.warn("Não foi possível remover o arquivo temporário das tabelas de valores.");
      }
    }
  }

  /**
   * Every table is added to the builder first, and the workbook is then saved once. A save failure
   * is rethrown as a TabelaValorException.
   */
  private void addTabelaValor(List<TabelaValor> tabelasValores) {
    tabelasValores.forEach(builder::createTabelaValor);

    try {
      builder.save();
    } catch (CreateTableException ex) {
      LOGGER.error("Não foi possível salvar o arquivo temporário das tabelas de valores. {}", ex.getMessage());
      throw new TabelaValorException(
          "Não foi possível salvar o arquivo temporário das tabelas de valores.", ex);
    }
  }

  /**
   * An incompatible cell value surfaces as a CompositeOpenlException when the engine is
   * instantiated.
   */
  private void build() {
    this.rulesEngineFactory = new RulesEngineFactory<>(source);
    try {
      this.service = this.rulesEngineFactory.newInstance();
    } catch (CompositeOpenlException ex) {
      String message = "Não foi possível construir as tabelas de valores. Há células com valores incompatíveis aos tipos dos parâmetros.";
      LOGGER.error(message, ex.getMessage());
      throw new TabelaValorException(message, ex);
    }

    Class<?> interfaceClass = this.rulesEngineFactory.getInterfaceClass();

    // Methods are keyed by their exact name. Because Collectors.toMap is given no merge function,
    // two public methods with the same name make it throw IllegalStateException.
    metodosDisponiveis = Stream.of(interfaceClass.getMethods())
      .collect(Collectors.toMap(Method::getName, m -> m));
  }

  /**
   * The name is lowercased before lookup, so only interface methods whose names are already in
   * lower case can be found. A null name yields a null key and fails the lookup.
   */
  public Double calculaTabelaValores(String nomeTabela, Object... parametros) {
    String nomeTabelaNormalizada = StringUtils.lowerCase(nomeTabela);
    Method method = metodosDisponiveis.get(nomeTabelaNormalizada);

    if (Objects.isNull(method)) {
      throw logError(createMessageError("Não foi possível encontrar a tabela de valor.", nomeTabelaNormalizada));
    }

    Class<?>[] tiposParametros = method.getParameterTypes();
    // The argument count must equal the method's parameter count. For example, a two-parameter
    // table called with ("A", 3, 5) is rejected, and the message lists "A, 3, 5" together with the
    // two expected type names.
    if (parametros.length != tiposParametros.length) {
      String messageParametros = String.format(
          "%s Parâmetros: \"%s\" - Tipos Esperados: \"%s\".",
          "A quantidade de parâmetros não confere com a quantidade cadastrada.",
          Stream.of(parametros).map(Object::toString).collect(Collectors.joining(", ")),
          Stream.of(tiposParametros).map(Class::getSimpleName).collect(Collectors.joining(",")));
      throw logError(createMessageError(messageParametros, nomeTabelaNormalizada));
    }

    // Each argument is converted to the parameter type at its position. A conversion failure
    // reports the offending value and the expected type.
    Object[] parametrosTipados = new Object[tiposParametros.length];
    for (int i = 0; i < tiposParametros.length; i++) {
      Object parametro = parametros[i];
      Class<?> tipoParametro = tiposParametros[i];
      try {
        parametrosTipados[i] = conversionService.convert(parametro, tipoParametro);
      } catch (ConversionException ex) {
        String message = createMessageError(
              String.format("Parâmetro \"%s\" incompatível ao tipo \"%s\".", parametro, tipoParametro.getSimpleName()),
              nomeTabelaNormalizada);
        LOGGER.error(message, ex.getMessage());
        throw new TabelaValorException(message, ex);
      }
    }

    // The reflective result is cast to Double, so every table method is expected to return a
    // Double.
    return (Double) ReflectionUtils.invokeMethod(method, service, parametrosTipados);
  }

  private String createMessageError(String message, String nomeTabela) {
    return String.format("Erro ao buscar os valores da tabela de valor \"%s\": %s", nomeTabela, message);
  }

  private TabelaValorException logError(String message) {
    LOGGER.error(message);
    return new TabelaValorException(message);
  }
}
