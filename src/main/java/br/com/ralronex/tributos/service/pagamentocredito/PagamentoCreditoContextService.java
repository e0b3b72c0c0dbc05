/*
 * Bundles the credit, movement and revenue services into one injectable bean, so a caller needs a
 * single dependency.
 */
package br.com.ralronex.tributos.service.pagamentocredito;

import lombok.Data;

import org.springframework.stereotype.Service;

@Data
@Service
public class PagamentoCreditoContextService {

    private final CreditoService credito;
    private final MovimentacaoService movimentacao;
    private final ReceitaService receita;
}
