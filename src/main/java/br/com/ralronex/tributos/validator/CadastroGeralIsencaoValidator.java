/*
 * Checks that a CadastroImobiliario lists at least one isenção and that none of them is the
 * default one with id 0. The check runs only when the VALIDA_ISENCAO_IMOBILIARIO parameter of the
 * tributário module is on. The two errors are exclusive, so an empty list reports only the first.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class CadastroGeralIsencaoValidator implements CustomValidator<CadastroImobiliario> {

    /**
     * Id of the default isenção, which must not remain on a cadastro when the check is on.
     */
    private static final long ISENCAO_PADRAO = 0;

    private final ParametroGeralService parametroGeralService;

    public CadastroGeralIsencaoValidator(ParametroGeralService parametroGeralService) {
        this.parametroGeralService = parametroGeralService;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {

        // The parameter is read on every validation, before the target is cast. With the parameter
        // off, nothing is checked.
        if(this.validaIsencaoImobiliario()) {
            CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
            List<CadastroGeralIsencao> isencoes = cadastroImobiliario.getCadastroGeralIsencoes();

            if (isencoes.isEmpty()) {
                errors.reject("Isenções empty", "É necessário informar ao menos uma isenção.");
            } else if (this.containIsencaoPadraoOnList(isencoes)) {
                errors.reject("Isenções contain padrão", "Retire a isenção padrão do Cadastro Imobiliário.");
            }
        }
    }

    private boolean containIsencaoPadraoOnList(List<CadastroGeralIsencao> isencoes) {
        // ISENCAO_PADRAO is boxed to the Long 0 for equals, so an isenção whose id is 0 matches,
        // and anyMatch stops at it.
        return !isencoes.isEmpty() && isencoes.stream().anyMatch(isencao -> isencao.getIsencao().getId().equals(ISENCAO_PADRAO));
    }

    private Boolean validaIsencaoImobiliario() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_ISENCAO_IMOBILIARIO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }
}
