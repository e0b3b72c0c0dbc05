/*
 * Validates a CadastroImobiliario against the condominium area rule. The rule applies when any
 * stored terreno boletim of the cadastro matches the configured modelo, grupo, campo and resposta,
 * and the cadastro has a condominio. In that case area privativa plus area comum must equal area
 * útil. validate first runs the parameter check, which loads the boletins by cadastro id and
 * compares each with the tributário module parameters. Only after that does it compare areas, and
 * a mismatch is reported as a global error, not bound to a field.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.Modelo;
import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.repository.imobiliario.BoletimImobiliarioTerrenoRepository;
import br.com.ralronex.tributos.repository.ModeloRespostaRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.Objects;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class BoletimImobiliarioTerrenoValidator implements CustomValidator<CadastroImobiliario> {

	private final ModeloRespostaRepository modeloRespostaRepository;
    private final ParametroGeralService parametroGeralService;
    private final BoletimImobiliarioTerrenoRepository boletimImobiliarioTerrenoRepository;

    public BoletimImobiliarioTerrenoValidator(ParametroGeralService parametroGeralService,
                                              ModeloRespostaRepository modeloRespostaRepository,
                                              BoletimImobiliarioTerrenoRepository boletimImobiliarioTerrenoRepository) {
        this.parametroGeralService = parametroGeralService;
        this.modeloRespostaRepository = modeloRespostaRepository;
        this.boletimImobiliarioTerrenoRepository = boletimImobiliarioTerrenoRepository;
    }

	@Override
	public boolean supports(Class<?> clazz) {
		return CadastroImobiliario.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
		// The && chain short-circuits, so the area sum is evaluated only after the boletim check
		// has passed and a condominio is present.
		if (paramsAreaCondominioTrue(cadastroImobiliario)
				&& (Objects.nonNull(cadastroImobiliario.getCondominio()) && valorAreasDiferentes(cadastroImobiliario))) {
			errors.reject("Áreas diferentes",
					"A soma de Área Privativa e Área Comum deve ser igual ao valor informado como Área Útil");
		}
	}

    /**
     * True only when the VALIDA_AREA_CONDOMINIO flag is on and the four configured ids equal those
     * of this boletim's modelo, grupo, campo and resposta.
     */
    private boolean validaParametrosAreaCondominio(BoletimImobiliarioTerreno terreno) {
	    // These three lookups by the same modelo resposta id run before any parameter is read, so
	    // each boletim costs them even when the flag is off.
	    final Modelo modelo = modeloRespostaRepository.findModelo(terreno.getModeloResposta().getId());
        final ModeloGrupo modeloGrupo = modeloRespostaRepository.findModeloGrupo(terreno.getModeloResposta().getId());
        final ModeloCampo modeloCampo = modeloRespostaRepository.findModeloCampo(terreno.getModeloResposta().getId());

        // The && stops at the first parameter that disagrees, so later parameters are not read for
        // that boletim.
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_AREA_CONDOMINIO, ModuloEnum.MODULO_TRIBUTARIO.getValue())
            && this.parametroGeralService.getParamValueAsLong(ParametroGeralEnum.VALIDA_AREA_CONDOMINIO_MODELO, ModuloEnum.MODULO_TRIBUTARIO.getValue()) == modelo.getId()
            && this.parametroGeralService.getParamValueAsLong(ParametroGeralEnum.VALIDA_AREA_CONDOMINIO_GRUPO, ModuloEnum.MODULO_TRIBUTARIO.getValue()) == modeloGrupo.getModeloGrupo()
            && this.parametroGeralService.getParamValueAsLong(ParametroGeralEnum.VALIDA_AREA_CONDOMINIO_CAMPO, ModuloEnum.MODULO_TRIBUTARIO.getValue()) == modeloCampo.getModeloCampo()
            && this.parametroGeralService.getParamValueAsLong(ParametroGeralEnum.VALIDA_AREA_CONDOMINIO_RESPOSTA, ModuloEnum.MODULO_TRIBUTARIO.getValue()) == terreno.getModeloResposta().getModeloResposta();
    }
	
	private boolean paramsAreaCondominioTrue(CadastroImobiliario cadastroImobiliario) {
        // An empty terreno list gives false, so no area error is raised. The boletins are the
        // stored ones of the cadastro (none yet for a new one).
        return boletimImobiliarioTerrenoRepository.findByIdCadastroImobiliario(cadastroImobiliario.getId()).stream()
                .anyMatch(this::validaParametrosAreaCondominio);
    }
	
	private boolean valorAreasDiferentes(CadastroImobiliario cadastroImobiliario) {
		// Worked example: privativa 80 plus comum 20 gives 100. An área útil of 100 passes, and
		// any other value makes this method return true, which raises the error.
		return !(cadastroImobiliario.getAreaPrivativa().add(cadastroImobiliario.getAreaComum())).equals(cadastroImobiliario.getAreaUtilLote());
	}
}
