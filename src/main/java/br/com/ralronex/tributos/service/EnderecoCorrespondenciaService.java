/*
 * Looks up correspondence addresses through EnderecoCorrespondenciaRepository in two ways:
 * directly by id and address type, or for a person. For the person lookup, PessoaService first
 * confirms the person exists, so an unknown person id becomes a validation error before the
 * address query runs.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;
import br.com.ralronex.tributos.repository.EnderecoCorrespondenciaRepository;

import org.springframework.stereotype.Service;

@Service
public class EnderecoCorrespondenciaService {
    private final EnderecoCorrespondenciaRepository enderecoCorrespondenciaRepository;
    private final PessoaService pessoaService;

    public EnderecoCorrespondenciaService(EnderecoCorrespondenciaRepository enderecoCorrespondenciaRepository, PessoaService pessoaService) {
        this.enderecoCorrespondenciaRepository = enderecoCorrespondenciaRepository;
        this.pessoaService = pessoaService;
    }

    /**
     * Passes straight to the repository, so whatever it returns for an unmatched id and type
     * reaches the caller unchanged.
     */
    public EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaByIdAndTipo(Long id, TipoEnderecoCorrespondencia tipoEndereco) {
        return enderecoCorrespondenciaRepository.findEnderecoCorrespondenciaByIdAndTipo(id, tipoEndereco);
    }


    public EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaPessoa(Long idPessoa) {

        // An unknown id throws EloValidationException; for id 42 the message reads "Não foi
        // encontrada pessoa com ID 42.". Only when the person is found is the repository queried,
        // using the loaded person's id.
        Pessoa pessoa = pessoaService.findById(idPessoa).orElseThrow(
                () -> new EloValidationException(String.format("Não foi encontrada pessoa com ID %d.", idPessoa))
        );

        return enderecoCorrespondenciaRepository.findEnderecoCorrespondenciaPessoa(pessoa.getId());

    }

}
