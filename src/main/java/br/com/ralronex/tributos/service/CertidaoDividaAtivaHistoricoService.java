/*
 * Records an audit trail of changes made to an active-debt certificate document and reads that
 * trail back page by page, newest first. Every save method starts from preparaHistoricoGenerico,
 * which stamps the document, the current time, the logged-in user's name and preferred username,
 * and the operation. Debt-related operations go through preparaHistoricoDebitoGenerico, which also
 * adds the debt id, tax and instalment. Each public save method then sets the fields specific to
 * its operation and persists exactly one history row through the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.CertidaoDividaAtivaHistorico;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaHistoricoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaHistoricoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CertidaoDividaAtivaHistoricoService {

    private final CertidaoDividaAtivaHistoricoRepository certidaoDividaAtivaHistoricoRepository;

    public CertidaoDividaAtivaHistoricoService(final CertidaoDividaAtivaHistoricoRepository certidaoDividaAtivaHistoricoRepository) {
        this.certidaoDividaAtivaHistoricoRepository = certidaoDividaAtivaHistoricoRepository;
    }

    /**
     * Returns one document's history with the order fixed by the repository query to date
     * descending, while the Pageable supplies page number and size; each entity is turned into a
     * DTO with CertidaoDividaAtivaHistoricoDTO.from, and a document with no history gives an empty
     * page rather than an error.
     */
    public Page<CertidaoDividaAtivaHistoricoDTO> getHistoricosPaginadosOrderByDataDesc(Long idDocumento, Pageable pageable) {
        final Page<CertidaoDividaAtivaHistorico> certidaoDividaAtivaHistoricos =
            certidaoDividaAtivaHistoricoRepository.findByDocumentoIdOrderByDataDesc(idDocumento, pageable);
        return certidaoDividaAtivaHistoricos.map(CertidaoDividaAtivaHistoricoDTO::from);
    }

    /**
     * Logs a change of the main owner with the operation chosen by the caller, keeping both the
     * new person and the previous owner so that one row shows the before and after state.
     */
    public void salvaHistoricoOperacaoProprietarioPrincipal(final Documento documento,
                                                            final CertidaoDividaAtivaHistoricoOperacaoEnum operacao,
                                                            final Pessoa pessoa, final Pessoa proprietarioPrincipalAnterior) {

        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento, operacao);
        certidaoDividaAtivaHistorico.setPessoa(pessoa);
        certidaoDividaAtivaHistorico.setPessoaAnterior(proprietarioPrincipalAnterior);

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);

    }

    /**
     * Logs a person-related operation chosen by the caller; unlike the owner variant, no previous
     * person is recorded.
     */
    public void salvaHistoricoOperacaoPessoa(final Documento documento, final CertidaoDividaAtivaHistoricoOperacaoEnum operacao, final Pessoa pessoa) {

        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento, operacao);
        certidaoDividaAtivaHistorico.setPessoa(pessoa);

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * The operation is fixed to CANCELAMENTO here, and the caller's free-text reason is kept as
     * the observation.
     */
    public void salvaHistoricoOperacaoCancelamento(final Documento documento, final String observacaoCancelamento) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento, CertidaoDividaAtivaHistoricoOperacaoEnum.CANCELAMENTO);
        certidaoDividaAtivaHistorico.setObservacaoCancelamento(observacaoCancelamento);

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Logs the removal of one debt item from the document, storing the debt's id as a plain value
     * along with the item's tax and instalment.
     */
    public void salvaHistoricoOperacaoRemocaoDebito(final Documento documento, final DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoDebitoGenerico(documento,
            CertidaoDividaAtivaHistoricoOperacaoEnum.REMOCAO_DEBITO, documentoItemDividaAtiva);

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Logs the inclusion of one debt item, with the same debt fields as a removal so both
     * operations can be read side by side.
     */
    public void salvaHistoricoOperacaoInclusaoDebito(final Documento documento, final DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoDebitoGenerico(documento,
            CertidaoDividaAtivaHistoricoOperacaoEnum.INCLUSAO_DEBITO, documentoItemDividaAtiva);

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Logs a recalculation of one debt item, storing the principal, fine, interest and correction
     * both before and after.
     */
    public void salvaHistoricoOperacaoAtualizacaoValor(final Documento documento, final DocumentoItemDividaAtiva documentoItemDividaAtiva,
                                                       final AcrescimoDTO acrescimoDTO) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoDebitoGenerico(documento,
            CertidaoDividaAtivaHistoricoOperacaoEnum.ATUALIZACAO_VALOR, documentoItemDividaAtiva);

        // The previous amounts are read from the item as it stands, so this must run before the
        // item receives the new amounts, or both sides of the row would match.
        certidaoDividaAtivaHistorico.setValorAnterior(documentoItemDividaAtiva.getValor());
        certidaoDividaAtivaHistorico.setValorMultaAnterior(documentoItemDividaAtiva.getValorMulta());
        certidaoDividaAtivaHistorico.setValorJurosAnterior(documentoItemDividaAtiva.getValorJuros());
        certidaoDividaAtivaHistorico.setValorCorrecaoAnterior(documentoItemDividaAtiva.getValorCorrecao());

        // New amounts come from the acrescimoDTO; for example an item holding valor 100.00 and an
        // acrescimo with valor 112.50 gives valorAnterior 100.00 and valorAtualizado 112.50.
        certidaoDividaAtivaHistorico.setValorAtualizado(acrescimoDTO.getValor());
        certidaoDividaAtivaHistorico.setValorMultaAtualizado(acrescimoDTO.getValorMulta());
        certidaoDividaAtivaHistorico.setValorJurosAtualizado(acrescimoDTO.getValorJuros());
        certidaoDividaAtivaHistorico.setValorCorrecaoAtualizado(acrescimoDTO.getValorCorrecao());

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    public void salvaHistoricoInclusaoNumeroPaf(final Documento documento, final String numeroPaf) {
        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento,
            CertidaoDividaAtivaHistoricoOperacaoEnum.INCLUSAO_NUMERO_PAF);
        certidaoDividaAtivaHistorico.setObservacaoCancelamento(numeroPaf);

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Logs a change of legal basis, keeping the previous basis both as the structured
     * FundamentoLegalCda and as a separate text value passed by the caller.
     */
    public void salvaHistoricoAlteracaoFundamentoLegal(final Documento documento,
                                                       final FundamentoLegalCda fundamentoLegalCdaAnterior,
                                                       final String fundamentoLegalAnterior,
                                                       final FundamentoLegalCda fundamentoLegalCda) {

        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento,
            CertidaoDividaAtivaHistoricoOperacaoEnum.ALTERACAO_FUNDAMENTO_LEGAL);

        certidaoDividaAtivaHistorico.setFundamentoLegalCdaAnterior(fundamentoLegalCdaAnterior);
        certidaoDividaAtivaHistorico.setFundamentoLegalAnterior(fundamentoLegalAnterior);
        certidaoDividaAtivaHistorico.setFundamentoLegalCda(fundamentoLegalCda);
        // The text of the new basis is taken from its description, so fundamentoLegalCda must not
        // be null or the call fails before anything is saved.
        certidaoDividaAtivaHistorico.setFundamentoLegal(fundamentoLegalCda.getDescricao());

        certidaoDividaAtivaHistoricoRepository.save(certidaoDividaAtivaHistorico);
    }

    /**
     * Builds on the generic record and adds the debt fields; the item and its debt must both be
     * non-null, since the id is read through getDebito().
     */
    private CertidaoDividaAtivaHistorico preparaHistoricoDebitoGenerico(final Documento documento,
                                                                        final CertidaoDividaAtivaHistoricoOperacaoEnum operacao,
                                                                        final DocumentoItemDividaAtiva documentoItemDividaAtiva) {

        CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = preparaHistoricoGenerico(documento, operacao);
        certidaoDividaAtivaHistorico.setIdDebito(documentoItemDividaAtiva.getDebito().getId());
        certidaoDividaAtivaHistorico.setTributo(documentoItemDividaAtiva.getTributo());
        certidaoDividaAtivaHistorico.setParcela(documentoItemDividaAtiva.getParcela());
        return certidaoDividaAtivaHistorico;
    }

    /**
     * Fills the fields common to every operation; the returned entity is not yet persisted, and
     * each caller must save it after adding its own fields.
     */
    private CertidaoDividaAtivaHistorico preparaHistoricoGenerico(final Documento documento, final CertidaoDividaAtivaHistoricoOperacaoEnum operacao) {
        final CertidaoDividaAtivaHistorico certidaoDividaAtivaHistorico = new CertidaoDividaAtivaHistorico();
        certidaoDividaAtivaHistorico.setDocumento(documento);
        // Uses the server's local clock at preparation time, and this is the value the paginated
        // query sorts on.
        certidaoDividaAtivaHistorico.setData(LocalDateTime.now());
        // The user name and preferred username come from the current security context; the latter
        // is stored as the user's CPF/CNPJ.
        certidaoDividaAtivaHistorico.setNomeUsuario(SecurityUtils.getUserName());
        certidaoDividaAtivaHistorico.setCpfCnpjUsuario(SecurityUtils.getPreferredUsername());
        certidaoDividaAtivaHistorico.setOperacao(operacao);

        return certidaoDividaAtivaHistorico;
    }

}
