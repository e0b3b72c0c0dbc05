/*
 * Validates a property record's condominium against the "used for calculation" flags on its
 * frontages (testadas), but only when the general parameter VALIDA_CONDOMINIO_CADASTRO is on for
 * the tax module. validate reads the condominium type and situation once, then runs two
 * independent checks. Any frontage flagged false triggers the not-dismembered rule, and more than
 * one frontage flagged true triggers the dismembered rule. Both can fire on the same record, and
 * each adds a global error through Errors.reject.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoCondominio;
import br.com.ralronex.tributos.domain.TipoCondominio;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class CondominioValidator implements CustomValidator<CadastroImobiliario> {

    /**
     * Reported only when the situation is dismembered, the type is vertical or horizontal, and two
     * or more frontages are flagged true.
     */
    private static final String MSG_SITUACAO_DESMEMBRADO = "Quando o condomínio for do tipo Horizontal ou Vertical, o valor 'Usado para cálculo' dos logradouros só pode receber sim em apenas um logradouro.";
    private static final String MSG_SITUACAO_NAO_DESMEMBRADO = "Quando o condomínio não for desmembrado ou o tipo for Outros, o valor de 'Usado para cálculo' dos logradouros só pode receber sim.";

    private final ParametroGeralService parametroGeralService;

    public CondominioValidator(final ParametroGeralService parametroGeralService) {
        this.parametroGeralService = parametroGeralService;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // The parameter is read on every call, and when it is false nothing below runs, including
        // the getCondominio dereferences.
        if (validaCondominio()) {
            CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
            final TipoCondominio tipoCondominio = cadastroImobiliario.getCondominio().getTipoCondominio();
            final SituacaoCondominio situacaoCondominio = cadastroImobiliario.getCondominio().getSituacaoCondominio();

            // Example: flags [true, false] run only this check, [true, true] run only the next
            // one, and [true, true, false] run both; an empty frontage list runs neither.
            if (existsTestadaUtilizaParaCalculoFalse(cadastroImobiliario.getTestadas()))
                this.validaSituacaoCondominioNaoDesmembrado(tipoCondominio, situacaoCondominio, errors);

            if (existisManyTestadasUtilizaParaCalculoTrue(cadastroImobiliario.getTestadas()))
                this.validaSituacaoCondominioDesmembrado(tipoCondominio, situacaoCondominio, errors);

        }


    }

    private boolean existisManyTestadasUtilizaParaCalculoTrue(List<CadastroImobiliarioTestada> testadas) {
        // Uses a count greater than 1, so exactly one true frontage passes and two or more trigger
        // the dismembered rule.
        return testadas.stream().filter(testada -> testada.getUtilizaParaCalculo().equals(true)).count() > 1;
    }

    private boolean existsTestadaUtilizaParaCalculoFalse(List<CadastroImobiliarioTestada> testadas) {
        return testadas.stream().anyMatch(testada -> testada.getUtilizaParaCalculo() == false);
    }

    private void validaSituacaoCondominioNaoDesmembrado(TipoCondominio tipo, SituacaoCondominio situacao, Errors errors) {
        // Either condition alone is enough: a non-dismembered situation of any type, or type
        // Outros in any situation.
        if (situacao.isNaoDesmembrado() || tipo.isOutros())
            errors.reject("Situação Condomínio Não Desmembrado", MSG_SITUACAO_NAO_DESMEMBRADO);

    }

    private void validaSituacaoCondominioDesmembrado(TipoCondominio tipoCondominio, SituacaoCondominio situacao, Errors errors) {
        // Needs both conditions, unlike the non-dismembered rule, so a dismembered Outros
        // condominium passes this check.
        if (situacao.isDesmembrado() && tipoCondominio.isVerticalOrHorizontal())
            errors.reject("Situação Condomínio Desmembrado", MSG_SITUACAO_DESMEMBRADO);

    }

    private boolean validaCondominio() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_CONDOMINIO_CADASTRO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

}
