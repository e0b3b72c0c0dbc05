/*
 * Contract for resolving a CEP string into an EnderecoDTO address.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.EnderecoDTO;

public interface CepService {

    EnderecoDTO buscaCep(String cep);
}
