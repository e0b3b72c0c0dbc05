/*
 * Calculation context for mobiliário cadastros, holding the current cadastro, activity, CNAE and
 * service as public fields. It adds a formula function, described for autocomplete, that reads a
 * field from the cadastro's associated real-estate bulletin, returning either the text value or a
 * numeric fallback and tracing each result.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;
import br.com.ralronex.tributos.calculo.annotations.AutoCompleteParameter;
import br.com.ralronex.tributos.calculo.exception.CalculoException;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
public class CalculoMobiliarioContext extends CalculoContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalculoMobiliarioContext.class);

    public MobiliarioDTO cadastro;
    public MobiliarioAtividadeDTO atividade;
    public MobiliarioCnaeDTO cnae;
    public MobiliarioServicoDTO servico;

    @AutoCompleteDetail(label = "Retorna o valor do boletim do cadastro imobiliário associado de acordo com identificador informado")
    public String buscacampocadastrorelacionado(@AutoCompleteParameter("cadastro") MobiliarioDTO cadastro,
                                                @AutoCompleteParameter("identificador") String identificador) {
        // The identifier is lowercased before lookup, so map keys must be lowercase. An unknown
        // identifier yields an empty RespostaDTO and ends in the exception below.
        RespostaDTO respostaDTO = cadastro.getBoletimImobiliarioAssociado().getOrDefault(identificador.toLowerCase(),
                new RespostaDTO());
        String valor = respostaDTO.getValor();
        if (StringUtils.isNotBlank(valor)) {
            // The call text and its result go into the current trace record so the calculation can
            // be audited.
            addTrace(registroTraceAtual, String.format("buscacampocadastrorelacionado(cadastro, \"%s\")", identificador), valor);
            LOGGER.trace("Campo do boletim do imobiliário associado {}, valor {}", identificador, valor);
            return valor;
        } else {
            // A blank text value falls back to alternativaValor, and it is an error only when both
            // are missing.
            if (Objects.isNull(respostaDTO.getAlternativaValor())) {
                throw new CalculoException(String.format("Campo do boletim do imobiliário associado \"%s\" nulo", identificador));
            }
            // intValue drops any fractional part, so an alternative value of 12.7 is returned as
            // "12".
            valor = String.valueOf(respostaDTO.getAlternativaValor().intValue());
            addTrace(registroTraceAtual, String.format("buscacampocadastrorelacionado(cadastro, \"%s\")", identificador), valor);
            LOGGER.trace("Campo do boletim do imobiliário associado {}, valor {}", identificador, valor);
            return valor;
        }
    }
}
