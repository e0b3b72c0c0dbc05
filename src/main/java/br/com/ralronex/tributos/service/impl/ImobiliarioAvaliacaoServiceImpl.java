/*
 * Passes a cadastro geral to the repository's evaluation query and keeps only the first row it
 * yields. Which evaluation comes first is therefore settled by that query's ordering.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.tributos.projection.ImobiliarioAvaliacaoProjection;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioRepository;
import br.com.ralronex.tributos.service.ImobiliarioAvaliacaoService;

import java.util.stream.Stream;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Latest evaluation (highest sequence) of an imobiliário cadastro, read by its cadastro geral;
 * null when the cadastro has none or is logically excluded.
 */
@Service
public class ImobiliarioAvaliacaoServiceImpl implements ImobiliarioAvaliacaoService {

    private final CadastroImobiliarioRepository cadastroImobiliarioRepository;

    public ImobiliarioAvaliacaoServiceImpl(CadastroImobiliarioRepository cadastroImobiliarioRepository) {
        this.cadastroImobiliarioRepository = cadastroImobiliarioRepository;
    }

    @Override
    @Transactional(readOnly = true)
    public ImobiliarioAvaliacaoProjection imobiliarioAvaliacao(Long cadastroGeral) {
        // Spring Data streaming queries need an open transaction, hence the readOnly annotation on
        // this method. Try-with-resources closes the stream and its cursor once findFirst has
        // taken one row.
        try (Stream<ImobiliarioAvaliacaoProjection> avaliacoes = cadastroImobiliarioRepository.findImobiliarioAvaliacao(cadastroGeral)) {
            return avaliacoes.findFirst().orElse(null);
        }
    }
}
