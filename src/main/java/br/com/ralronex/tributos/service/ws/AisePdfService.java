/*
 * Declares fetches of documents, carnês, bloquetos, boletos, debts and cadastral situation, and
 * each one returns a String rather than bytes. Two pairs of overloads differ only by an extra
 * LocalDate vencimento. The integration id is a Long in most methods but an Integer in
 * fetchDebitos and fetchSituacaoCadastralByCadastro, so callers must pass the matching type.
 */
package br.com.ralronex.tributos.service.ws;

import java.time.LocalDate;
import java.util.List;

public interface AisePdfService {

    String fetchCarne(Long placa);

    String fetchCarneComExercicio(Long placa, Long exercicio);

    String fetchCarnePorFormaPagamento(Long placa, Long formaPagamento);

    String fetchBloquetoByExercicio(Long exercicio, Long cadastroId);

    String fetchBloquetoByExercicio(Long exercicio, Long cadastroId, LocalDate vencimento);

    /**
     * Takes a list of exercícios, where the other bloqueto fetches take a single one.
     */
    String fetchBloquetoParceladoByExercicio(List<Long> exercicio, Long cadastroId, Long parcelamentoId);

    String fetchBoletoRequerimento(Long idIntegracao, Long exercicio, Long cadastroId, String loginUsuario);

    String fetchBoletoRequerimento(Long idIntegracao, Long exercicio, Long cadastroId, String loginUsuario, LocalDate vencimento);

    String fetchBloquetoItbi(Long cadastroId, Long itbiId, String loginUsuario, Long exercicio);

    String fetchDocumentoPorRelatorio(Long idIntegracao, Long exercicio, Long cadastroId, Long documentoId, String loginUsuario);

    String fetchDocumento(Long documentoId, Long exercicio, Long idIntegracao);

    String fetchDebitos(Integer idIntegracao, Long nroContribuinte);

    String fetchSituacaoCadastralByCadastro(Integer idIntegracao, Long nroContribuinte);

    String fetchSituacaoCadastralByCnpj(String cnpj, String MotivoUsuario);
}
