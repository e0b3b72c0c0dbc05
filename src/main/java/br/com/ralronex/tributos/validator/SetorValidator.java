/*
 * When VALIDA_ZONA_CADASTRO is on, checks that the sector on the property's location matches the
 * leading digits of its general registration number (cadastroGeral). That number is zero-padded to
 * the width in TAMANHO_CAD_IMOBILIARIO and cut to the sector length configured for the main entity
 * and current fiscal year taken from ContextService. The parameter and the sector length are
 * looked up again on every call.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.EntidadeTributacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class SetorValidator implements CustomValidator<CadastroImobiliario> {

    private final ParametroGeralService parametroGeralService;
    private final EntidadeTributacaoService entidadeTributacaoService;
    private final ContextService contextService;

    public SetorValidator(final ParametroGeralService parametroGeralService,
                          final EntidadeTributacaoService entidadeTributacaoService,
                          final ContextService contextService) {
        this.parametroGeralService = parametroGeralService;
        this.entidadeTributacaoService = entidadeTributacaoService;
        this.contextService = contextService;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        if (this.validaZonaCadastro()) {
            CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
            String setorDoCadastroGeral = this.extractSetorByCadastroGeral(cadastroImobiliario.getCadastroGeral());
            String setorInformado = cadastroImobiliario.getSetorLocalizacao().getSetor();

            // Compares exact strings, so leading zeros matter: an entered sector of "1" does not
            // match a prefix of "01".
            if (!setorInformado.equals(setorDoCadastroGeral))
                errors.reject("Setor diferente", "A Zona informada " + setorInformado + ", difere do início do cadastro " + setorDoCadastroGeral);

        }

    }

    private String extractSetorByCadastroGeral(Long cadastroGeral) {
        // Example: width "8", sector length 2 and cadastroGeral 1234567 give the pattern "%08d",
        // then "01234567", then "01". The width string is pasted into the format pattern, so it
        // must hold digits only. A number longer than the width is not truncated by format, and
        // substring throws if the sector length exceeds the padded string.
        return String.format("%0".concat(this.tamanhoCadastroImob()).concat("d"), cadastroGeral).substring(0, this.tamanhoSetor());

    }

    private Integer tamanhoSetor() {
        // The configured sector length comes from EntidadeTributacaoService for the context's main
        // entity and current year, and is narrowed to an int.
        return this.entidadeTributacaoService.findTamanhoSetorByEntidadeAndExercicio(contextService.getEntidadePrincipal(), contextService.getExercicioAtual()).intValue();
    }

    private Boolean validaZonaCadastro() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_ZONA_CADASTRO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private String tamanhoCadastroImob() {
        return this.parametroGeralService.getParamValueAsString(ParametroGeralEnum.TAMANHO_CAD_IMOBILIARIO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

}
