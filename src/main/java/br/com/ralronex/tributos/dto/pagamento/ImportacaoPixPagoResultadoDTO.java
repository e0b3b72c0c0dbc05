/*
 * Holds a payment batch key as separate entidade, exercicio and lote fields plus two flags, and
 * converts that key to and from PagamentoLoteId.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;

import lombok.Data;

@Data
public class ImportacaoPixPagoResultadoDTO {
    
    private Long entidade;
    private Long exercicio;
    private Long lote;
    
    /**
     * By default a result is not a new batch and does have records, until a caller changes these
     * flags.
     */
    private Boolean loteNovo = Boolean.FALSE;
    private Boolean possuiRegistros = Boolean.TRUE;
    
    public void setDadosLote(PagamentoLoteId loteId) {
        this.entidade = loteId.getEntidade();
        this.exercicio = loteId.getExercicio();
        this.lote = loteId.getLote();
    }
    
    public PagamentoLoteId toPagamentoLoteId() {
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(this.entidade);
        id.setExercicio(this.exercicio);
        id.setLote(this.lote);
        
        return id;
    }

}
