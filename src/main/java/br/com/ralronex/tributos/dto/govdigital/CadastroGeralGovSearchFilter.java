package br.com.ralronex.tributos.dto.govdigital;

import java.util.List;

/**
 * DTO para os parâmetros de busca no cadastro geral.
 *
 * Filtro genérico para busca por campos do cadastro geral.
 */
public record CadastroGeralGovSearchFilter(
        List<Long> idCadastroGeral,
        List<String> cnpjCpf,
        List<Long> tipoCadastro,
        List<Long> cadastroGeral,
        List<String> inscricaoCadastral,
        String searchRsql
) {
}
