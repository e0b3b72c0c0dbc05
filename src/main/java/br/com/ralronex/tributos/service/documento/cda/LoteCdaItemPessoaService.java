/*
 * Revalidates the taxpayer data of every person attached to the items of one CDA lot.
 * revalidarDadosContribuintes scores each item person with a fresh ValidacaoDadosContribuintesDTO
 * and writes the resulting flag and message back onto that LoteCdaItemPessoa. It adds the same
 * failures to a lot-wide DTO, which it returns as the summary. Each private count helper checks
 * one field and bumps its counter on whichever DTO it is given, so the same helpers feed both
 * levels. The class declares no transaction, so writes go through the injected
 * TransactionTemplate.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;
import br.com.ralronex.tributos.domain.documento.cda.ValidacaoDadosContribuintesDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemPessoaRepository;
import br.com.ralronex.tributos.util.EnderecoUtils;
import br.com.ralronex.tributos.util.LongUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor
@Service
public class LoteCdaItemPessoaService extends CrudService<LoteCdaItemPessoa, Long> {

    private final LoteCdaService loteCdaService;
    private final LoteCdaItemPessoaRepository loteCdaItemPessoaRepository;
    private final TransactionTemplate transactionTemplate;

    public ValidacaoDadosContribuintesDTO revalidarDadosContribuintes(Long idLote) {
        ValidacaoDadosContribuintesDTO dadosContribuintesLoteDTO = new ValidacaoDadosContribuintesDTO();
        LoteCda loteCda = loteCdaService.findOne(idLote);

        // Flattens the persons of all items into one list, so a Pessoa linked to two items is
        // checked once per item and counted once per item in the lot totals.
        List<LoteCdaItemPessoa> pessoasParaValidar = loteCda.getItens().stream().flatMap(item -> item.getItemPessoas().stream()).toList();

        for (LoteCdaItemPessoa loteCdaItemPessoa : pessoasParaValidar) {
            Pessoa pessoa = loteCdaItemPessoa.getPessoa();
            EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();
            boolean isValidCnpjCpf = pessoa.isValidCnpjCpf();

            // A new DTO per person keeps the flag and message limited to this person's own
            // failures, unaffected by what earlier persons accumulated.
            ValidacaoDadosContribuintesDTO dadosContribuintesItemDTO = new ValidacaoDadosContribuintesDTO();

            countInvalidCnpjCpf(dadosContribuintesItemDTO, isValidCnpjCpf);
            countInvalidEndereco(dadosContribuintesItemDTO, enderecoPrincipal);

            loteCdaItemPessoa.setValido(dadosContribuintesItemDTO.isValid());
            loteCdaItemPessoa.setMensagemInvalida(dadosContribuintesItemDTO.getInvalidMessage());

            // The same checks run again against the lot DTO, so its counters sum failures across
            // all persons. For example, two persons with a blank numero each add one to the lot's
            // qtdeNumeroEnderecoInvalido.
            countInvalidCnpjCpf(dadosContribuintesLoteDTO, isValidCnpjCpf);
            countInvalidEndereco(dadosContribuintesLoteDTO, enderecoPrincipal);
        }

        // The updated flags are written only when the lot summary reports invalid data. Otherwise
        // saveAll is skipped and only the summary is returned. TransactionTemplate gives the batch
        // save its own transaction.
        if (!dadosContribuintesLoteDTO.isValid()) {
            transactionTemplate.execute(status -> {
                loteCdaItemPessoaRepository.saveAll(pessoasParaValidar);
                return null;
            });
        }

        return dadosContribuintesLoteDTO;

    }

    private void countInvalidCnpjCpf(ValidacaoDadosContribuintesDTO dadosInvalidos, boolean isValidCnpjCpf) {
        if (!isValidCnpjCpf) {
            dadosInvalidos.setQtdeCpfCnpjInvalido(LongUtils.incrementAndGet(dadosInvalidos.getQtdeCpfCnpjInvalido()));
        }
    }

    /**
     * A missing principal address counts once under qtdeEnderecoPrincipalInvalido and returns
     * early, so no per-field counter changes for that person.
     */
    private void countInvalidEndereco(ValidacaoDadosContribuintesDTO dadosInvalidos, EnderecoPessoa endereco) {
        if (Objects.isNull(endereco)) {
            dadosInvalidos.setQtdeEnderecoPrincipalInvalido(LongUtils.incrementAndGet(dadosInvalidos.getQtdeEnderecoPrincipalInvalido()));
            return;
        }

        countInvalidNumero(dadosInvalidos, endereco.getNumero());
        countInvalidLogradouro(dadosInvalidos, endereco.getLogradouro());
        countInvalidBairro(dadosInvalidos, endereco.getBairro());
        countInvalidCep(dadosInvalidos, endereco.getCep());
        countInvalidCidade(dadosInvalidos, endereco.getCidade());
        // The UF is read through the city, so a null cidade counts twice: once as an invalid city
        // and once as a blank UF, since StringUtils.isBlank treats null as blank.
        countInvalidUnidadeFederacao(dadosInvalidos, Optional.ofNullable(endereco.getCidade()).map(Cidade::getUnidadeFederacao).orElse(null));
    }

    /**
     * Null, empty and whitespace-only values all count as blank for StringUtils.isBlank.
     */
    private void countInvalidNumero(ValidacaoDadosContribuintesDTO dadosInvalidos, String numero) {
        if (StringUtils.isBlank(numero)) {
            dadosInvalidos.setQtdeNumeroEnderecoInvalido(LongUtils.incrementAndGet(dadosInvalidos.getQtdeNumeroEnderecoInvalido()));
        }
    }

    private void countInvalidLogradouro(ValidacaoDadosContribuintesDTO dadosInvalidos, Logradouro logradouro) {
        if (Objects.isNull(logradouro)) {
            dadosInvalidos.setQtdeLogradouroInvalido(LongUtils.incrementAndGet(dadosInvalidos.getQtdeLogradouroInvalido()));
        }
    }

    private void countInvalidBairro(ValidacaoDadosContribuintesDTO dadosInvalidos, Bairro bairro) {
        if (Objects.isNull(bairro)) {
            dadosInvalidos.setQtdeBairroInvalido(LongUtils.incrementAndGet(dadosInvalidos.getQtdeBairroInvalido()));
        }
    }

    /**
     * EnderecoUtils.isValidCep alone decides whether the CEP passes.
     */
    private void countInvalidCep(ValidacaoDadosContribuintesDTO dadosInvalidos, Long cep) {
        if (!EnderecoUtils.isValidCep(cep)) {
            dadosInvalidos.setQtdeCepInvalido(LongUtils.incrementAndGet(dadosInvalidos.getQtdeCepInvalido()));
        }
    }

    private void countInvalidCidade(ValidacaoDadosContribuintesDTO dadosInvalidos, Cidade cidade) {
        if (Objects.isNull(cidade)) {
            dadosInvalidos.setQtdeCidadeInvalida(LongUtils.incrementAndGet(dadosInvalidos.getQtdeCidadeInvalida()));
        }
    }

    private void countInvalidUnidadeFederacao(ValidacaoDadosContribuintesDTO dadosInvalidos, String unidadeFederacao) {
        if (StringUtils.isBlank(unidadeFederacao)) {
            dadosInvalidos.setQtdeUnidadeFederacaoInvalida(LongUtils.incrementAndGet(dadosInvalidos.getQtdeUnidadeFederacaoInvalida()));
        }
    }

}
