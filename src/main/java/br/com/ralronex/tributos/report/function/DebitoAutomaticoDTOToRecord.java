/*
 * Converts an automatic-debit DTO into a report dataset record. Each record gets the entity id
 * given to the constructor, plus the key fields copied from the DTO's primary key and widened to
 * long. Because it is a plain Function, one instance can map many DTOs of the same entity.
 */
package br.com.ralronex.tributos.report.function;

import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.report.datasetrecord.DebitoAutomaticoDatasetRecord;

import java.util.function.Function;

public class DebitoAutomaticoDTOToRecord implements Function<DebitoAutomaticoDTO, DebitoAutomaticoDatasetRecord> {

    private final Long entidade;

    public DebitoAutomaticoDTOToRecord(Long entidade) {
        this.entidade = entidade;
    }

    @Override
    public DebitoAutomaticoDatasetRecord apply(DebitoAutomaticoDTO debitoAutomatico) {
        DebitoAutomaticoDatasetRecord dataset = new DebitoAutomaticoDatasetRecord();
        dataset.setEntidade(this.entidade);
        // Each key part is read with longValue(), so a null component in the primary key throws
        // NullPointerException here.
        dataset.setExercicio(debitoAutomatico.getPk().getExercicio().longValue());
        dataset.setTipoCadastro(debitoAutomatico.getPk().getTipoCadastro().longValue());
        dataset.setCadastroGeral(debitoAutomatico.getPk().getCadastroGeral().longValue());
        dataset.setGuiaRecolhimento(debitoAutomatico.getPk().getGuiaRecolhimento().longValue());
        dataset.setSubDivida(debitoAutomatico.getPk().getSubDivida().longValue());
        dataset.setOpcaoDebitoAutomatico(debitoAutomatico.getOpcaoDebitoAutomatico());
        // Called after every setter above, so anything it derives from the record's fields sees
        // them already filled.
        dataset.gerarIdentificacaoOrigem();
        return dataset;
    }
}
