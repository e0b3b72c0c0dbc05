package br.com.ralronex.tributos.service.cenprotms;

import br.com.ralronex.tributos.enums.cenprot.SituacaoProtestoCenprotMS;

import lombok.extern.slf4j.Slf4j;

/**
 * Mapeador de status entre CENPROTMS e sistema interno
 * Converte códigos de status do CENPROTMS para enums internos
 */
@Slf4j
public class CenprotMSStatusMapper {

    /**
     * Mapeia código de status do CENPROTMS para enum interno
     * 
     * @param statusCenprotMS Código retornado pelo CENPROTMS
     * @return Enum da situação interna correspondente
     */
    public SituacaoProtestoCenprotMS mapearStatusCenprotMS(String statusCenprotMS) {
        // Null, empty or whitespace-only codes map to INCOMPLETO instead of failing.
        if (statusCenprotMS == null || statusCenprotMS.trim().isEmpty()) {
            log.warn("Status CENPROTMS nulo ou vazio recebido");
            return SituacaoProtestoCenprotMS.INCOMPLETO;
        }

        // The code is trimmed and upper-cased before lookup, so ' abc ' and 'ABC' match alike. Any
        // exception from the lookup also yields INCOMPLETO.
        try {
            // Tentar mapear usando o método fromStatusCenprotMS
            return SituacaoProtestoCenprotMS.fromStatusCenprotMS(statusCenprotMS.trim().toUpperCase());
        } catch (Exception e) {
            log.warn("Status CENPROTMS não mapeado: {}", statusCenprotMS);
            return SituacaoProtestoCenprotMS.INCOMPLETO;
        }
    }

    /**
     * Verifica se a situação deve ser atualizada
     * 
     * @param situacaoAtual Situação atual do protesto
     * @param novaSituacao Nova situação mapeada
     * @return true se a nova situação não é nula e difere da atual
     */
    public boolean deveAtualizarSituacao(SituacaoProtestoCenprotMS situacaoAtual, SituacaoProtestoCenprotMS novaSituacao) {
        // A null new situation never triggers an update. A null current situation with a non-null
        // new one does.
        return novaSituacao != null && !novaSituacao.equals(situacaoAtual);
    }

    /**
     * Obtém mensagem descritiva da mudança de status
     * 
     * @param de Situação de origem
     * @param para Situação de destino
     * @return Descrição da mudança
     */
    public String obterDescricaoMudanca(SituacaoProtestoCenprotMS de, SituacaoProtestoCenprotMS para) {
        if (de == null && para != null) {
            return String.format("Status inicial: %s", para.getDescricao());
        }
        
        if (de != null && para != null && !de.equals(para)) {
            return String.format("Status alterado de '%s' para '%s'", 
                de.getDescricao(), para.getDescricao());
        }
        
        // Reached when both values are equal or the destination is null.
        return "Status não alterado";
    }
}
