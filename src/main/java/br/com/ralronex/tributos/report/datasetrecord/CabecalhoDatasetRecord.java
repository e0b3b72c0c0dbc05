package br.com.ralronex.tributos.report.datasetrecord;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import lombok.Data;

/**
 * Report header row (sql/cabecalho.sql, for the main entity and current exercício): the entity's
 * name, the exercício and the state's description.
 */
@Data
public class CabecalhoDatasetRecord implements DatasetRecord {

    private static final long serialVersionUID = 1L;

    private String nome;
    private Long exercicio;
    private String descuf;
}
