/*
 * Checks a property record's segments in two stages: every segment must have answers (respostas),
 * and then rules apply that depend on whether the property type is predial or territorial. Two
 * general parameters steer it. VALIDA_SEGMENTO_IMOBILIARIO gates the answers check, and
 * UTILIZA_SITUACAO_SEGMENTO_IMOB switches both type checks from plain segment-count rules to rules
 * on each segment's Lança imposto status. Property types that are neither predial nor territorial
 * get only the answers check.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class ImobiliarioSegmentoValidator implements CustomValidator<CadastroImobiliario> {

    private final ParametroGeralService parametroGeralService;

    public ImobiliarioSegmentoValidator(final ParametroGeralService parametroGeralService) {
        this.parametroGeralService = parametroGeralService;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;

        // Runs before and regardless of the type branch, so a single record can report both an
        // empty-answer error and a type error.
        this.validaBoletinsDoSegmentoImobiliario(errors, cadastroImobiliario.getSegmentos());

        if (cadastroImobiliario.getTipoImovel().isPredial()) {
            this.validaTipoImovelPredial(errors, cadastroImobiliario);
        } else if (cadastroImobiliario.getTipoImovel().isTerritorial()) {
            this.validaTipoImovelTerritorial(errors, cadastroImobiliario);
        }
    }

    private void validaBoletinsDoSegmentoImobiliario(Errors errors, List<CadastroImobiliarioSegmento> segmentos) {
        // Adds one error per segment with an empty answer list, in list order, each naming that
        // segment's id; an empty segment list adds nothing.
        if (this.validaSegmentoImobiliario())
            segmentos.stream().filter(segmento -> segmento.getRespostasSegmento().isEmpty())
                    .forEachOrdered(segmento -> this.validaSegmentoSemBoletim(segmento, errors));

    }

    private void validaSegmentoSemBoletim(CadastroImobiliarioSegmento segmento, Errors errors) {
        errors.reject("Segmento sem respostas", "É necessário cadastrar as respostas para o segmento " + segmento.getIdSegmentoImobiliario());
    }

    private void validaTipoImovelPredial(Errors errors, final CadastroImobiliario cadastroImobiliario) {
        // With the status parameter on, a predial record needs at least one segment whose status
        // launches tax. On failure the return stops here, so an empty segment list reports this
        // error rather than the not-found one.
        if (this.utilizaSituacaoSegmentoImob()) {
            if (!existsSegmentoLancaImpostoTrue(cadastroImobiliario)) {
                errors.reject("Segmento Lança False", "Para tipo imóvel predial é necessário possuir pelo menos 1 segmento com status Lança.");
                return;
            }
        }

        // Only reachable with an empty list when the status parameter is off, because passing the
        // check above requires at least one segment.
        if (cadastroImobiliario.getSegmentos().isEmpty())
            errors.reject("Segmento not found", "É necessário cadastrar o(s) segmento(s) do terreno.");

    }

    private void validaTipoImovelTerritorial(Errors errors, final CadastroImobiliario cadastroImobiliario) {
        if (this.utilizaSituacaoSegmentoImob()) {
            // One Lança segment is enough to reject; segments that are all Não Lança are allowed,
            // so the return skips the check for any segment below.
            if (existsSegmentoLancaImpostoTrue(cadastroImobiliario)) {
                errors.reject("Segmento Lança Imposto Territorial", "Para tipo imóvel territorial é necessário não possuir segmentos, ou o status deles ser igual á Não Lança.");
            }
            return;
        }

        // Without the status parameter, a territorial record must have no segments at all,
        // whatever their status.
        if (!cadastroImobiliario.getSegmentos().isEmpty())
            errors.reject("Segmento Null", "Não é possível modificar para territorial pois o cadastro possui segmentos.");

    }

    private boolean existsSegmentoLancaImpostoTrue(final CadastroImobiliario cadastroImobiliario) {
        // anyMatch stops at the first Lança segment and gives false for an empty list.
        return cadastroImobiliario.getSegmentos()
                .stream()
                .anyMatch(segmento -> segmento.getSituacaoSegmento().getLancaImposto());
    }

    private boolean utilizaSituacaoSegmentoImob() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_SEGMENTO_IMOB, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private boolean validaSegmentoImobiliario() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_SEGMENTO_IMOBILIARIO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

}
