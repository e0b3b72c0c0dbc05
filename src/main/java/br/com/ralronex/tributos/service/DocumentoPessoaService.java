/*
 * Maintains the owners linked to a debt-certificate document: removing one, adding one, and
 * choosing the principal owner. Each operation loads the document, validates the request against
 * its current owner list, changes that list in memory, writes a history entry for the operation,
 * and saves through documentoService.save with a null second argument. Choosing a principal owner
 * sets the principal flag on every link and also replaces the document's own principal person.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;
import br.com.ralronex.tributos.repository.DocumentoPessoaRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DocumentoPessoaService extends CrudService<DocumentoPessoa, Long> {

  private final DocumentoService documentoService;
  private final CertidaoDividaAtivaHistoricoService certidaoDividaAtivaHistoricoService;
  private final DocumentoPessoaRepository documentoPessoaRepository;
  private final PessoaService pessoaService;

  public Documento removePessoa(Long idDocumento, Long idDocumentoPessoa) {
    Documento documento = this.documentoService.findOne(idDocumento);

    // Checked before the lookup, so a document with a single owner refuses removal even for an id
    // that is not one of its links.
    if (documento.getDocumentoPessoas().size() <= 1) {
      throw new EloValidationException("Não é possível remover o único proprietário da CDA.");
    }

    // The match uses the link id (DocumentoPessoa), not the person id.
    DocumentoPessoa documentoPessoaRemover =
        documento.getDocumentoPessoas().stream()
            .filter(documentoPessoa -> documentoPessoa.getId().equals(idDocumentoPessoa))
            .findFirst()
            .orElseThrow(
                () ->
                    new EloValidationException(
                        "Não é possível remover um proprietário não existente na CDA."));

    documento.getDocumentoPessoas().remove(documentoPessoaRemover);

    // The history entry refers to the person of the removed link, taken before the document is
    // saved.
    certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoPessoa(
        documento,
        CertidaoDividaAtivaHistoricoOperacaoEnum.REMOCAO_PROPRIETARIO,
        documentoPessoaRemover.getPessoa());

    return documentoService.save(documento, null);
  }

  public Documento adicionarPessoaAoDocumento(Long idDocumento, Long idPessoa) {
    Pessoa pessoa = this.pessoaService.findOne(idPessoa);
    // The CPF/CNPJ is checked before the document is loaded, so an invalid person fails without
    // any document lookup.
    if (!pessoa.isValidCnpjCpf()) {
      throw new EloValidationException(
          "Contribuinte com CPF/CNPJ inválido, realize a correção antes de continuar.");
    }

    Documento documento = this.documentoService.findOne(idDocumento);
    // Duplicates are detected by person id, so the same person cannot be linked twice to one
    // document.
    boolean existeDocumentoPessoa =
        documento.getDocumentoPessoas().stream()
            .anyMatch(
                documentoPessoaAtual ->
                    idPessoa.equals(documentoPessoaAtual.getPessoa().getId()));

    if (existeDocumentoPessoa) {
      throw new EloValidationException(
          "Não é possível adicionar novamente um proprietário existente na CDA.");
    }

    DocumentoPessoa documentoPessoa = new DocumentoPessoa();
    documentoPessoa.setDocumento(documento);
    documentoPessoa.setPessoa(pessoa);

    documento.getDocumentoPessoas().add(documentoPessoa);

    certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoPessoa(
        documento, CertidaoDividaAtivaHistoricoOperacaoEnum.ADICAO_PROPRIETARIO, pessoa);

    return documentoService.save(documento, null);
  }

  public Documento definirPrincipal(Long idDocumento, Long idDocumentoPessoa) {
    // The link is loaded by its own id, which could belong to any document;
    // validateNovaPessoaPrincipalCda checks that it is in this document's list.
    DocumentoPessoa novoDocumentoPessoaPrincipal =
        this.documentoPessoaRepository.findOne(idDocumentoPessoa);
    Pessoa novaPessoaPrincipal = novoDocumentoPessoaPrincipal.getPessoa();

    Documento documento = this.documentoService.findOne(idDocumento);

    validateNovaPessoaPrincipalCda(
        idDocumentoPessoa, novoDocumentoPessoaPrincipal.getPessoa(), documento);

    // Runs only after validation succeeds, so a rejected request leaves every principal flag
    // unchanged.
    handleChangeDocumentoPessoaPrincipal(documento.getDocumentoPessoas(), idDocumentoPessoa);

    updatePessoaDocumentoAndCreateHistorico(documento, novaPessoaPrincipal);

    return documentoService.save(documento, null);
  }

  private void updatePessoaDocumentoAndCreateHistorico(
      Documento documento, Pessoa novaPessoaPrincipal) {
    // The previous principal is read before being overwritten so that the history can record both
    // the old and the new owner.
    Pessoa proprietarioPrincipalAnterior = documento.getPessoa();

    documento.setPessoa(novaPessoaPrincipal);

    certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoProprietarioPrincipal(
        documento,
        CertidaoDividaAtivaHistoricoOperacaoEnum.NOVO_PROPRIETARIO_PRINCIPAL,
        novaPessoaPrincipal,
        proprietarioPrincipalAnterior);
  }

  private void validateNovaPessoaPrincipalCda(
      Long idDocumentoPessoa, Pessoa pessoa, Documento documento) {
    if (Boolean.FALSE.equals(pessoa.isValidCnpjCpf())) {
      throw new EloValidationException(
          "Contribuinte com CPF/CNPJ inválido, realize a correção antes de continuar.");
    }

    // Membership is checked by link id within this document's list.
    boolean existeDocumentoPessoaEmCda =
        documento.getDocumentoPessoas().stream()
            .anyMatch(
                documentoPessoa -> idDocumentoPessoa.equals(documentoPessoa.getId()));

    if (!existeDocumentoPessoaEmCda) {
      throw new EloValidationException(
          "Não é possível tornar um proprietário não existente na CDA como principal.");
    }
  }

  private void handleChangeDocumentoPessoaPrincipal(
      List<DocumentoPessoa> documentoPessoas, Long idDocumentoPessoa) {
    // Sets the flag to true on the matching link and to false on every other one, so exactly one
    // link ends up principal when the id is in the list.
    documentoPessoas.forEach(
        documentoPessoa ->
            documentoPessoa.setPrincipal(documentoPessoa.getId().equals(idDocumentoPessoa)));
  }
}
