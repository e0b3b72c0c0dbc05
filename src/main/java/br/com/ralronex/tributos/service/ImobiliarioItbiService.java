/*
 * Spring service over ImobiliarioItbi that inherits generic CRUD from CrudService and adds one
 * lookup by entidade, exercício, número, cadastro type and cadastro geral. That lookup forwards
 * all five arguments unchanged and returns the repository's result as is, so no-match behaviour is
 * the repository's.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.repository.ImobiliarioItbiRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ImobiliarioItbiService extends CrudService<ImobiliarioItbi, Long> {

    private final ImobiliarioItbiRepository imobiliarioItbiRepository;

    public ImobiliarioItbi findImobiliarioItbiByEntidadeAndExercicioAndNumeroAndTipoCadastroAndCadastroGeral(Long entidade, Long exercicio, Long numero, TipoCadastro tipoCadastro, Long cadastroGeral) {
        return imobiliarioItbiRepository.findImobiliarioItbiByEntidadeAndExercicioAndNumeroAndTipoCadastroAndCadastroGeral(entidade, exercicio, numero, tipoCadastro, cadastroGeral);
    }
}
