package br.com.ralronex.tributos.repository.bonificacao;

import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;
import br.com.ralronex.tributos.dto.bonificacao.AnoConsecutivoCotaUnicaDTO;

import java.util.List;

/**
 * These are implemented with SQL files in BonificacaoCotaUnicaRepositoryImpl. Because they sit in
 * a custom fragment, their long names are not parsed as derived queries.
 */
public interface BonificacaoCotaUnicaCustom {
    /**
     * Busca registros de anos consecutivos para um cadastro/proprietário
     * que possuem a mesma guia de recolhimento
     */
    List<BonificacaoCotaUnica> findByEntidadeAndExercicioAndGuiaRecolhimentoOrderByAnosConsecutivos(
            Long entidade,
            Long exercicio,
            Long guiaRecolhimento);

    /**
     * Busca dados de anos consecutivos.
     *
     * Retorna os registros do exercício atual e anteriores que têm
     * a mesma guia de recolhimento do exercício atual, incluindo
     * informações sobre mudanças de proprietário e uso de cota única.
     */
    List<AnoConsecutivoCotaUnicaDTO> findDadosAnosConsecutivosCotaUnica(
            Long entidade,
            Long exercicioAtual,
            Long tipoCadastro,
            Long cadastroGeral,
            List<Long> guiasRecolhimento,
            Long pessoaAtual);
}
