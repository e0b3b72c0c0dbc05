/*
 * Declares the header dataset of records that reports use.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.tributos.report.datasetrecord.CabecalhoDatasetRecord;

import org.springframework.stereotype.Repository;

@Repository
public interface RelatorioCustomRepository {

    Dataset<CabecalhoDatasetRecord> getCabecalho();
}
