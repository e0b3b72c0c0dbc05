/*
 * Extends the calculation context with the cadastro, segmento, testada and testadagenerica objects
 * a formula can use, plus lookups into the boletim answer map of a segment or a testada. Every
 * numeric lookup goes through the matching campotexto. campotexto lowercases the identifier,
 * applies an optional default and throws CalculoException when no value remains. Before returning,
 * it records the read through addTrace on the inherited registroTraceAtual. valoralternativa reads
 * the multiple-choice value instead, and camponulo only tests for absence.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.exception.CalculoException;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
public class CalculoImobiliarioContext extends CalculoContext {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(CalculoImobiliarioContext.class);

    public ImobiliarioDTO cadastro;
    public ImobiliarioSegmentoDTO segmento;
    public ImobiliarioTestadaDTO testada;
    public ImobiliarioTestadaGenericaDTO testadagenerica;
    
    /**
     * Parses with Double.valueOf, so a missing value throws CalculoException and non-numeric text
     * throws NumberFormatException.
     */
    public Double campo(ImobiliarioSegmentoDTO segmento, String identificador) {
        return Double.valueOf(campotexto(segmento, identificador));
    }

    /**
     * Integer.valueOf rejects decimal text, so a stored 12.5 throws NumberFormatException here,
     * while campo would return 12.5.
     */
    public Integer campointeiro(ImobiliarioSegmentoDTO segmento, String identificador) {
        return Integer.valueOf(campotexto(segmento, identificador));
    }

    public String campotexto(ImobiliarioSegmentoDTO segmento, String identificador) {
    	return campotexto(segmento, identificador, null);
    }
    
    /**
     * The default is turned into text with toString. So campo(segmento, "area", 0) on an absent
     * answer yields "0" and then 0.0.
     */
    public Double campo(ImobiliarioSegmentoDTO segmento, String identificador, Object valorDefault) {
        return Double.valueOf(campotexto(segmento, identificador, valorDefault));
    }

    public Integer campointeiro(ImobiliarioSegmentoDTO segmento, String identificador, Object valorDefault) {
        return Integer.valueOf(campotexto(segmento, identificador, valorDefault));
    }

    public String campotexto(ImobiliarioSegmentoDTO segmento, String identificador, Object valorDefault) {
    	if (Objects.isNull(segmento)) {
            throw new CalculoException("Cadastro sem valor para segmento");
    	}

    	// Keys are matched in lowercase, so the boletim map needs lowercase keys. A missing key
    	// falls back to a new RespostaDTO, so getValor is never called on null.
    	String valor = segmento
                .getBoletim()
                .getOrDefault(identificador.toLowerCase(), new RespostaDTO())
                .getValor();

        if (Objects.isNull(valor)) {
        	// The overloads without a default pass null, so for them an absent value always ends
        	// here with an exception.
        	if (Objects.isNull(valorDefault)) {
        		throw new CalculoException(String.format("Campo do boletim de segmento \"%s\" nulo", identificador));
        	}
        	
        	valor = valorDefault.toString();
        }
        
        // The trace holds the resolved text, a default included, and only reads that succeed reach
        // it.
        addTrace(this.registroTraceAtual, String.format("campo(segmento, \"%s\")", identificador), valor);

        LOGGER.trace("Campo do boletim de segmento {}, valor {}", identificador, valor);
        return valor;
    }

    /**
     * Unlike campotexto, a missing key throws at once and no default exists. The answer must carry
     * an alternativaValor, which is traced and returned as is.
     */
    public Double valoralternativa(ImobiliarioSegmentoDTO segmento, String identificador) {
    	if (Objects.isNull(segmento)) {
            throw new CalculoException("Cadastro sem valor para segmento");
    	}
    	
        RespostaDTO resposta = segmento
                .getBoletim()
                .get(identificador.toLowerCase());

        if (Objects.isNull(resposta)) {
        	throw new CalculoException(String.format("Campo do boletim de segmento \"%s\" nulo", identificador));
        }

        if (Objects.isNull(resposta.getAlternativaValor())) {
        	throw new CalculoException(String.format("Campo do boletim de segmento \"%s\" não possui valor de múltipla escolha", identificador));
        }
        
        addTrace(this.registroTraceAtual, String.format("valoralternativa(segmento, \"%s\")", identificador), resposta.getAlternativaValor());
        LOGGER.trace("Campo do boletim de segmento {}, valor alternativa {}", identificador, resposta.getAlternativaValor());
        return resposta.getAlternativaValor();
    }

    /**
     * The testada overloads mirror the segment ones step for step, differing only in their
     * messages and trace labels.
     */
    public Double campo(ImobiliarioTestadaDTO testada, String identificador) {
        return Double.valueOf(campotexto(testada, identificador, null));
    }

    public Integer campointeiro(ImobiliarioTestadaDTO testada, String identificador) {
        return Integer.valueOf(campotexto(testada, identificador, null));
    }

    public String campotexto(ImobiliarioTestadaDTO testada, String identificador) {
    	return campotexto(testada, identificador, null);
    }

    public Double campo(ImobiliarioTestadaDTO testada, String identificador, Object valorDefault) {
        return Double.valueOf(campotexto(testada, identificador, valorDefault));
    }

    public Integer campointeiro(ImobiliarioTestadaDTO testada, String identificador, Object valorDefault) {
        return Integer.valueOf(campotexto(testada, identificador, valorDefault));
    }

    public String campotexto(ImobiliarioTestadaDTO testada, String identificador, Object valorDefault) {
    	if (Objects.isNull(testada)) {
            throw new CalculoException("Cadastro sem valor para testada");
    	}
    	
        // Same lowercase lookup and fallback to a new RespostaDTO as for segments.
        String valor = testada.getBoletim()
                .getOrDefault(identificador.toLowerCase(), new RespostaDTO())
                .getValor();

        if (Objects.isNull(valor)) {
        	if (Objects.isNull(valorDefault)) {
        		throw new CalculoException(String.format("Campo do boletim de testada \"%s\" nulo", identificador));
        	}
        	
        	valor = valorDefault.toString();
        }
        
        addTrace(this.registroTraceAtual, String.format("campo(testada, \"%s\")", identificador), valor);
        LOGGER.trace("Campo do boletim de testada {}, valor {}", identificador, valor);
        return valor;
    }

    public Double valoralternativa(ImobiliarioTestadaDTO testada, String identificador) {
    	if (Objects.isNull(testada)) {
            throw new CalculoException("Cadastro sem valor para testada");
    	}
    	
        RespostaDTO resposta = testada.getBoletim().get(identificador.toLowerCase());

        if (Objects.isNull(resposta)) {
        	throw new CalculoException(String.format("Campo do boletim de testada \"%s\" nulo", identificador));
        }

        if (Objects.isNull(resposta.getAlternativaValor())) {
        	throw new CalculoException(String.format("Campo do boletim de testada \"%s\" não possui valor de múltipla escolha", identificador));
        }
        
        addTrace(this.registroTraceAtual, String.format("valoralternativa(testada, \"%s\")", identificador), resposta.getAlternativaValor());
        LOGGER.trace("Campo do boletim de testada {}, valor alternativa {}", identificador, resposta.getAlternativaValor());
        return resposta.getAlternativaValor();
    }

    /**
     * Unlike campotexto, it does not check testada for null, applies no default and writes no
     * trace. It can therefore be tested before a campo call that would otherwise throw for a
     * missing value.
     */
    public boolean camponulo(ImobiliarioTestadaDTO testada, String identificador) {
    	String valor = testada.getBoletim()
                .getOrDefault(identificador.toLowerCase(), new RespostaDTO())
                .getValor();

        return Objects.isNull(valor);
    }
    
    /**
     * Same absence test for a segment, also without a null check on segmento and without tracing.
     */
    public boolean camponulo(ImobiliarioSegmentoDTO segmento, String identificador) {
    	String valor = segmento
                .getBoletim()
                .getOrDefault(identificador.toLowerCase(), new RespostaDTO())
                .getValor();
    	
    	return Objects.isNull(valor);
    }

}
