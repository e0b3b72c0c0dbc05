/*
 * Declares a custom lookup of DebitoParcelaTributo rows by the six-part debito key narrowed to a
 * list of parcela numbers.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.util.List;

public interface DebitoParcelasTributoPagamentoCustomRepository {

    List<DebitoParcelaTributo> findByDebitoAndAberto(Long entidade, Long exercicio, Long tipoCadastro,
                                                     Long cadastroGeral, Long divida, Long subDivida, List<Long> parcelas);
}
