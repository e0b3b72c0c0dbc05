package br.com.ralronex.tributos.service.cenprotms;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.enums.cenprot.TipoSistemaProtesto;
import br.com.ralronex.tributos.service.ParametroProtestoService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Serviço responsável por validações relacionadas ao CENPROTMS
 * Separa a lógica de validação do serviço principal
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CenprotMSValidationService {

    private final ParametroProtestoService parametroProtestoService;

    /**
     * Valida se o CENPROTMS pode ser utilizado
     * 
     * @throws EloValidationException se houver problemas
     */
    public void validarCenprotMSDisponivel() {
        // Only CRA and NENHUM are rejected; every other value returned passes.
        TipoSistemaProtesto sistemaAtivo = parametroProtestoService.getSistemaProtestoAtivo();
        
        if (sistemaAtivo == TipoSistemaProtesto.CRA) {
            throw new EloValidationException("Sistema CRA está ativo. Desative o CRA antes de usar CENPROTMS.");
        }

        if (sistemaAtivo == TipoSistemaProtesto.NENHUM) {
            throw new EloValidationException("Nenhum sistema de protesto está ativo. " +
                "Ative o CENPROTMS nos parâmetros.");
        }
    }

    /**
     * Valida se um protesto pode ser enviado para o CENPROTMS
     * 
     * @param protesto Protesto a ser validado
     * @throws EloValidationException se houver problemas na validação
     */
    public void validarProtestoParaEnvio(Protesto protesto) {
        if (protesto == null) {
            throw new EloValidationException("Protesto é obrigatório");
        }

        // Checks run in a fixed order: protesto, documento, debt items, then debtors. Only the
        // first failure is thrown, so later gaps show up only after earlier ones are fixed.
        if (protesto.getDocumento() == null) {
            throw new EloValidationException(
                String.format("Protesto %d/%d não possui documento vinculado", 
                    protesto.getProtesto(), protesto.getExercicio())
            );
        }

        // Validar se possui itens de dívida ativa
        if (protesto.getDocumento().getDocumentoItemDividaAtivas().isEmpty()) {
            // From here on, messages name the CDA by its documento number and exercicio rather
            // than by the protesto number.
            throw new EloValidationException(
                String.format("CDA %d/%d não possui itens de dívida ativa", 
                    protesto.getDocumento().getDocumento(), protesto.getDocumento().getExercicio())
            );
        }

        // Validar se possui devedores
        if (protesto.getDocumento().getDocumentoPessoas().isEmpty()) {
            throw new EloValidationException(
                String.format("CDA %d/%d não possui devedores", 
                    protesto.getDocumento().getDocumento(), protesto.getDocumento().getExercicio())
            );
        }
    }
}
