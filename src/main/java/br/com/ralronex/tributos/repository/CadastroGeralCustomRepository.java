/*
 * Declares hand-written cadastro queries that CadastroGeralRepository inherits: two lists of
 * responsável DTOs keyed by person and filter id, and a paged search by CPF/CNPJ whose
 * name-or-inscrição filter is optional.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.CadastroGeralResponsavelDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoCadastroDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CadastroGeralCustomRepository {

    List<CadastroGeralResponsavelDTO> findSocioMobiliario(Long idPessoa, Long idFiltroCadastro);
    
    List<CadastroGeralResponsavelDTO> findProprietario(Long idPessoa, Long idFiltroCadastro);

    Page<ParcelamentoCadastroDTO> getCadastrosByCpfCnpj(String cpfCnpj, Optional<String> nomeInscricao, Pageable page);
    
}
