/*
 * Lists the DebitoProcesso records of one debt by handing its six key parts to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.repository.DebitoProcessoRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DebitoProcessoService {

    private final DebitoProcessoRepository debitoProcessoRepository;

    public DebitoProcessoService(DebitoProcessoRepository debitoProcessoRepository) {
        this.debitoProcessoRepository = debitoProcessoRepository;
    }

    /**
     * All six values are passed unchanged and in order, which must match the repository method's
     * parameters.
     */
    public List<DebitoProcesso> findByDebito(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subdivida) {
        return debitoProcessoRepository.findByDebito(entidade, exercicio, tipoCadastro, cadastroGeral, divida, subdivida);
    }


}
