/*
 * Custom lookups that resolve a CNPJ to a BaixaAutomaticaCadastroDTO. The mobiliario register can
 * be searched by full CNPJ or by its root, and the avulso register by full CNPJ.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;

import java.util.Optional;

public interface BaixaAutomaticaDetalheRepositoryCustom {


    Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpj(String cnpj);

    Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpjRaiz(String cnpjRaiz);

    Optional<BaixaAutomaticaCadastroDTO> findCadastroAvulsoByCnpj(String cnpj);

}
