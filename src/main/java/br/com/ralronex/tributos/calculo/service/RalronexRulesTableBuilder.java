/*
 * Writes a TabelaValor into a spreadsheet grid as a rules table, calling the
 * SimpleRulesTableBuilder steps in order: begin, header, body, end. The table is as wide as the
 * column count and as tall as the longest column. The body starts with a row of column
 * descriptions, followed by each column's cell values listed downward. Failures at begin or end
 * are logged and rethrown as TabelaValorException with the table name.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.domain.TabelaValorCelula;
import br.com.ralronex.tributos.calculo.domain.TabelaValorColuna;
import br.com.ralronex.tributos.calculo.exception.TabelaValorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openl.rules.table.xls.XlsSheetGridModel;
import org.openl.rules.table.xls.builder.CreateTableException;
import org.openl.rules.table.xls.builder.SimpleRulesTableBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe responsável por criar tabelas de valores.
 *
 * A primeira linha do corpo recebe as descrições das colunas, em ordem, e as linhas seguintes
 * recebem os valores das células de cada coluna.<br>
 * Exemplo de uso:<br>
 * <code>
 * RalronexRulesTableBuilder builder = new RalronexRulesTableBuilder(new XlsSheetGridModel(sheetSource));<br>
 * builder.createTabelaValor(tabelaValor);<br>
 * </code>
 * Onde "tabelaValor" é uma instância preenchida do objeto TabelaValor.
 *
 */
public class RalronexRulesTableBuilder extends SimpleRulesTableBuilder {

    private final static Logger LOGGER = LoggerFactory.getLogger(RalronexRulesTableBuilder.class);

    public RalronexRulesTableBuilder(XlsSheetGridModel gridModel) {
        super(gridModel);
    }

    public void createTabelaValor(TabelaValor tabelaValor) {
        // The height comes from the tallest column. For example, columns of 3 and 5 cells give 5,
        // and a table with no columns gives 0.
        Integer maximoDeLinhas = tabelaValor.getColunas().stream()
                .map(c -> c.getCelulas().size()).max(Integer::compare).orElse(0);
        try {
            beginTable(tabelaValor.getColunas().size(), maximoDeLinhas);
        } catch (CreateTableException ex) {
            LOGGER.error("Não foi possível inicializar a criação da tabela de valor: {}. Detalhes: {}.",
                    tabelaValor.getNome(), ex.getMessage());
            throw new TabelaValorException(
                    String.format("Não foi possível inicializar a criação da tabela de valor: %s.",
                            tabelaValor.getNome()), ex);
        }
        writeHeader(tabelaValor.geraAssinaturaTabelaValor(), null);

        List<Map<String, Object>> rowParametros = createRow(tabelaValor.getColunasOrdenadas().stream()
                .map(TabelaValorColuna::getDescricao).collect(Collectors.toList()));
        writeTableBodyRow(rowParametros);

        // Cells are placed at explicit coordinates, and each column restarts at the same row, so
        // shorter columns leave empty cells at the bottom. Columns follow getColunasOrdenadas to
        // match the description row, while cells keep their getCelulas order.
        int contadorColuna = 0;
        for (TabelaValorColuna coluna : tabelaValor.getColunasOrdenadas()) {
            int contadorLinha = getCurrentRow();
            for (TabelaValorCelula celula : coluna.getCelulas()) {
                writeCell(contadorColuna, contadorLinha++, 1, 1, celula.getValor(), null);
            }
            contadorColuna++;
        }
        // The row counter is advanced by the tallest column's height, so the table is closed below
        // every written cell.
        incCurrentRow(maximoDeLinhas);
        try {
            endTable();
        } catch (CreateTableException ex) {
            LOGGER.error("Ocorreu um erro ao finalizar a criação da tabela de valor: {}. Detalhes: {}.",
                    tabelaValor.getNome(), ex.getMessage());
            throw new TabelaValorException(
                    String.format("Ocorreu um erro ao finalizar a criação da tabela de valor: %s.",
                            tabelaValor.getNome()), ex);
        }
    }

    /**
     * Each value is wrapped in a one-entry map under the key value, which is the row format passed
     * to writeTableBodyRow.
     */
    private List<Map<String, Object>> createRow(List<Object> cels) {
        List<Map<String, Object>> row = new ArrayList<>();
        for (Object cel : cels) {
            row.add(createCell(cel));
        }
        return row;
    }

    private Map<String, Object> createCell(Object value) {
        final String keyDefault = "value";
        Map<String, Object> map = new HashMap<>();
        map.put(keyDefault, value);
        return map;
    }
}
