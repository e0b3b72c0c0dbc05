/*
 * Discount rule that matches a single CNPJ and replaces the default zero maximum with its own
 * checks. A contencioso that is present but not deferido is decided by instância alone. Otherwise
 * the dívida code either blocks any discount, grants 50, or falls back to the parent's zero.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;

import java.math.BigDecimal;
import java.util.Arrays;

import org.springframework.stereotype.Service;

@Service
public class CustomAutoInfracaoDescontoMaringa extends CustomAutoInfracaoDescontoPadrao {
    /**
     * Compared by exact string equality, so a CNPJ with punctuation does not match.
     */
    private static final String CNPJ_MARINGA = "76282656000106";

    @Override
    public Integer getIndex() {
        return 1;
    }

    @Override
    public Boolean accept(String cnpj) {
        return CNPJ_MARINGA.equals(cnpj);
    }

    @Override
    public BigDecimal resolveMaximoDesconto(AutoInfracao autoInfracao, Boolean hasContencioso, Boolean isContenciosoDeferido, Long divida) {
        // Checked before the dívida lists, so in this case the dívida is never consulted. For
        // example, instância 1 gives 30 even for dívida 6.
        if (hasContencioso && !isContenciosoDeferido) {
            Long instancia = autoInfracao.getContencioso().getInstancia();

            // Instância 1 or 3 gives 30. Instância 2 or 4, instância 5, and any other value each
            // throw with a different message, so no discount is produced.
            if (instancia == 1 || instancia == 3) return BigDecimal.valueOf(30);
            else if (instancia == 2 || instancia == 4) {
                throw new EloValidationException(String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o recurso se encontra em segunda instância.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
            } else if (instancia == 5) {
                throw new EloValidationException(String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o recurso se encontra em terceira instância.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
            } else {
                throw new EloValidationException(String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o recurso se encontra em uma instância inválida.", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
            }
        }

        // Dívidas que não permitem desconto
        if (Arrays.asList(64L, 6L, 24L, 17L, 31L, 37L, 44L, 45L, 49L).contains(divida)) {
            throw new EloValidationException(String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o débito gerado está vinculado com alguma das dívidas que não permitem desconto (64,06,24,17,31,37,44,45,49).", autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
        }

        // Reached with no contencioso or a deferido one. For example, dívida 27 gives 50, while
        // dívida 6 was already rejected above.
        if (Arrays.asList(27L, 98L, 126L, 152L).contains(divida)) {
            return BigDecimal.valueOf(50);
        }

        // Any other dívida gets the parent's maximum, which is zero.
        return super.resolveMaximoDesconto(autoInfracao, hasContencioso, isContenciosoDeferido, divida);
    }
}
