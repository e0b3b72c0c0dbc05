/*
 * Declares the contract for reading and changing Pessoa records: lookups by CPF/CNPJ, by id or by
 * unique id, paged and RSQL-filtered listings, inclusion from a REST request, updates to RG and
 * address, and a check of an alvará code against an inscrição. Lookups by id come in two forms:
 * one returns the entity and the other wraps it in an Optional.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface PessoaService {
    Pessoa findByCnpjCpf(String cnpjCpf);

    Pessoa findAllByCnpjCpf(String cnpjCpf);

    Pessoa incluirPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO);

    void alterarRgPessoa(Pessoa pessoa, PessoaDTO pessoaDto);

    Pessoa alterarEnderecoPessoa(PessoaDTO pessoaDTO);

    Pessoa findOne(Long id);

    Optional<Pessoa> findById(Long id);

    Page<Pessoa> findAll(Pageable pageable);

    Page<Pessoa> findByRsql(String rsql, Pageable pageable);

    Boolean isCodigoAlvaraValido(String codigoAlvara, String inscricao);

    Optional<Pessoa> findByIdUnico(Long idUnico);
}
