/*
 * Flattens a PagamentoLote entity into a screen DTO. The composite id is split into entidade,
 * exercicio and lote, and the related convenio, bank account and bank are reduced to their ids.
 * The type and situation enums become their constant names. The one-argument of passes false for
 * permiteEdicaoDatasContabeis, so only callers of the two-argument form can mark a batch's
 * accounting dates as editable.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A payment batch (lote de pagamento) as the screens list and open it: its key, dates, bank data, type, situation,
 * file and counts, and whether its accounting dates may still be edited.
 */
@Data
@NoArgsConstructor
public class PagamentoLoteDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    private LocalDate dataLote;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    private Long convenio;

    private Long convenioNumero;

    private Long contaBancaria;

    private Long contaBancariaNumero;

    private Long banco;

    private String tipo;

    private String situacao;

    private Long numeroLote;

    private String nomeArquivo;

    private String observacao;

    private Boolean loteManual;

    private Boolean arquivoRetorno;

    private Long numeroBaixas;

    /**
     * Starts as FALSE, so a DTO created without of() also reports the dates as not editable.
     */
    private Boolean permiteEdicaoDatasContabeis = Boolean.FALSE;

    public static PagamentoLoteDTO of(PagamentoLote pagamentoLote) {
        return of(pagamentoLote, false);
    }

    public static PagamentoLoteDTO of(PagamentoLote pagamentoLote, boolean permiteEdicaoDatasContabeis) {
        PagamentoLoteDTO dto = new PagamentoLoteDTO();
        // Each optional part is read through Optional.ofNullable. A batch without an id, convenio,
        // account, bank, type or situation leaves the matching fields null instead of failing. The
        // batch itself must not be null.
        Optional.ofNullable(pagamentoLote.getId()).ifPresent(id -> {
            dto.setEntidade(id.getEntidade());
            dto.setExercicio(id.getExercicio());
            dto.setLote(id.getLote());
        });
        dto.setDataLote(pagamentoLote.getDataLote());
        dto.setDataMovimento(pagamentoLote.getDataMovimento());
        dto.setDataCredito(pagamentoLote.getDataCredito());
        Optional.ofNullable(pagamentoLote.getConvenio()).ifPresent(convenio -> dto.setConvenio(convenio.getId()));
        dto.setConvenioNumero(pagamentoLote.getConvenioNumero());
        Optional.ofNullable(pagamentoLote.getContaBancaria()).ifPresent(conta -> dto.setContaBancaria(conta.getId()));
        dto.setContaBancariaNumero(pagamentoLote.getContaBancariaNumero());
        Optional.ofNullable(pagamentoLote.getBanco()).ifPresent(banco -> dto.setBanco(banco.getId()));
        // Tipo and situacao are kept as the enum constant's name(), not as its ordinal or any
        // code.
        Optional.ofNullable(pagamentoLote.getTipo()).ifPresent(tipo -> dto.setTipo(tipo.name()));
        Optional.ofNullable(pagamentoLote.getSituacao()).ifPresent(situacao -> dto.setSituacao(situacao.name()));
        dto.setNumeroLote(pagamentoLote.getNumeroLote());
        dto.setNomeArquivo(pagamentoLote.getNomeArquivo());
        dto.setObservacao(pagamentoLote.getObservacao());
        dto.setLoteManual(pagamentoLote.getLoteManual());
        dto.setArquivoRetorno(pagamentoLote.getArquivoRetorno());
        dto.setNumeroBaixas(pagamentoLote.getNumeroBaixas());
        dto.setPermiteEdicaoDatasContabeis(permiteEdicaoDatasContabeis);
        return dto;
    }

}
