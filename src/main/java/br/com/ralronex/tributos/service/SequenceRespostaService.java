/*
 * Builds a sequence name from the runtime class of a Resposta: a class named RespostaTexto gives
 * S_RESPOSTATEXTO_ID.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import org.springframework.stereotype.Service;

@Service("sequenceRespostaService")
public class SequenceRespostaService {

    public String getExpression(final Resposta resposta) {

        return String.format("S_%s_ID", resposta.getClass().getSimpleName()).toUpperCase();
    }
}
