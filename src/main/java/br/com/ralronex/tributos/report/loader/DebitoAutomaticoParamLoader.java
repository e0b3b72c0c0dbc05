/*
 * Supplies the four parameters of the automatic-debit report. load takes the first record of the
 * header dataset that DebitoAutomaticoRelatorioService registers under DATASET_CABECALHO. It
 * copies that record's name, year and state description into params. It then adds a mod-11 check
 * digit computed from the identificacaoOrigem of the record given at construction, the same record
 * the service places in its DebitoAutomatico dataset.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.fluent.param.ParamLoader;
import br.com.ralronex.tributos.report.datasetrecord.CabecalhoDatasetRecord;
import br.com.ralronex.tributos.report.datasetrecord.DebitoAutomaticoDatasetRecord;
import br.com.ralronex.tributos.service.DebitoAutomaticoRelatorioService;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;

import com.google.common.collect.Sets;

import java.util.Set;

public class DebitoAutomaticoParamLoader implements ParamLoader {

    /**
     * These are the keys under which each value is handed to the report, paired with its value
     * through Param.of.
     */
    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_EXERCICIO = "PExercicio";
    public static final String PARAM_DESC_UF = "PDescUF";
    public static final String PARAM_DIGITO = "PDigito";

    /**
     * This is the source of the code the check digit is computed from; it is set once and read on
     * every call to load.
     */
    private final DebitoAutomaticoDatasetRecord record;

    public DebitoAutomaticoParamLoader(DebitoAutomaticoDatasetRecord record) {
        this.record = record;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // The dataset is looked up by the service's own constant, so both classes keep the same
        // header dataset name.
        final Dataset<?> datasetCabecalho = (Dataset<?>) datasets.get(DebitoAutomaticoRelatorioService.DATASET_CABECALHO);

        // Only the first header record is used. An empty dataset throws RecordNotFoundException,
        // and a first record that is not a CabecalhoDatasetRecord fails the cast with
        // ClassCastException.
        final CabecalhoDatasetRecord cabecalho = datasetCabecalho.getRecords().stream()
                .findFirst()
                .map(CabecalhoDatasetRecord.class::cast)
                .orElseThrow(() -> new RecordNotFoundException("Não foi encontrado sub-relatório de cabeçalho no relatório."));

        final Set<Param> params = Sets.newHashSet();
        params.add(Param.of(PARAM_NOME_ENTIDADE, cabecalho.getNome()));
        params.add(Param.of(PARAM_EXERCICIO, cabecalho.getExercicio()));
        params.add(Param.of(PARAM_DESC_UF, cabecalho.getDescuf()));
        params.add(Param.of(PARAM_DIGITO, getDigitoVerificador(this.record.getIdentificacaoOrigem())));

        return params;
    }

    /**
     * Passes the code without its digit to the mod-11 generator and hands back its Integer result
     * unchanged as PDigito.
     */
    private Integer getDigitoVerificador(String codigoSemDigitoVerificador) {
        return GeradorDigitoVerificador.geradorDigitoVerificadorMod11(codigoSemDigitoVerificador);
    }

}
