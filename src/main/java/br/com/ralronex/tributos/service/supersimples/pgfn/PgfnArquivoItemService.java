/*
 * Verifies and processes items of a PGFN file, each stored as a PgfnDadosDebito row with two
 * debtor records, and searches a file's items page by page. Both public entry points load the row
 * by id, wrap it in a PgfnArquivoItemEntityDTO, change that item in memory, and then save the
 * debito data and both debtor records. Verification looks up the original debtor's CNPJ among the
 * registrations and links the one it picks to both debtors. Processing hands the item to
 * GeracaoDebitoPgfnService, which records either the generated debito or an error on the item.
 */
package br.com.ralronex.tributos.service.supersimples.pgfn;

import static java.util.Comparator.comparing;
import static java.util.Comparator.reverseOrder;
import static org.openl.util.StringUtils.isBlank;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDebito;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorOriginal;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDevedorPreferencial;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoItemArquivoPgfn;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDebitoRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDevedorOriginalRepository;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnDadosDevedorPreferencialRepository;
import br.com.ralronex.tributos.service.CadastroGeralService;

import java.util.EnumSet;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class PgfnArquivoItemService extends CrudService<PgfnDadosDebito, Long> {

    private final PgfnDadosDebitoRepository pgfnDadosDebitoRepository;

    private final PgfnDadosDevedorPreferencialRepository pgfnDadosDevedorPreferencialRepository;

    private final PgfnDadosDevedorOriginalRepository pgfnDadosDevedorOriginalRepository;

    private final PgfnConfiguracaoService pgfnConfiguracaoService;

    private final CadastroGeralService cadastroGeralService;

    /**
     * Used only by findItemAndProcessar, which saves whatever situation the generation leaves on
     * the item.
     */
    private final GeracaoDebitoPgfnService geracaoDebitoPgfnService;

    /**
     * The item is always saved because verificarItem turns every exception into ERRO_VALIDACAO.
     */
    public void findItemAndVerificar(Long idItem) {
        var dadosDebito = pgfnDadosDebitoRepository.findOne(idItem);
        var item = new PgfnArquivoItemEntityDTO(dadosDebito);
        verificarItem(item);
        // Saving only after verification stores the new situation, the message and the debtor
        // links together.
        salvarDadosItem(item);
    }

    /**
     * The configuration comes from the main entity and the current exercise, not from the item's
     * period.
     */
    public void findItemAndProcessar(Long idItem) {
        var dadosDebito = pgfnDadosDebitoRepository.findOne(idItem);
        var configuracao = pgfnConfiguracaoService.findByEntidadePrincipalAndExercicioAtual();
        var item = new PgfnArquivoItemEntityDTO(dadosDebito);
        // generateNovoDebito catches failures inside its try and marks the item
        // ERRO_GERACAO_DEBITO, so the save below runs whether generation succeeds or fails.
        geracaoDebitoPgfnService.generateNovoDebito(item, configuracao);
        salvarDadosItem(item);
    }

    /**
     * Changes only the item in memory, so a caller outside findItemAndVerificar must save the item
     * itself.
     */
    public void verificarItem(PgfnArquivoItemEntityDTO item) {
        try {
            // A null original debtor throws here, inside the try, and the item ends as
            // ERRO_VALIDACAO with the exception's message.
            var cnpj = item.getDevedorOriginal().getCnpj();
            Optional<CadastroGeral> cadastroGeral = findMaxCadastroMobiliarioOuAvulso(cnpj);
            if (cadastroGeral.isPresent()) {
                updateDevedores(item, cadastroGeral.get());
                // A null message clears any text left from an earlier verification.
                updateSituacaoItem(item, SituacaoItemArquivoPgfn.VALIDADO, null);
            } else {
                var mensagem = String.format("Contribuinte não cadastrado no sistema com cnpj '%s'", cnpj);
                updateSituacaoItem(item, SituacaoItemArquivoPgfn.ERRO_VALIDACAO, mensagem);
            }
        } catch (Exception e) {
            // If the exception has no message, String.format writes the text "null" into the
            // stored message.
            var mensagem = truncateMessageItem(String.format("Erro ao verificar item. Erro: %s", e.getMessage()));
            updateSituacaoItem(item, SituacaoItemArquivoPgfn.ERRO_VALIDACAO, mensagem);
        }

    }

    /**
     * Keeps at most the first 1000 characters. For example, a 1200-character text is cut to 1000,
     * and shorter text is returned unchanged. Both callers pass a String.format result, so
     * mensagem is never null here.
     */
    private String truncateMessageItem(String mensagem) {
        final int MAX_LENGTH = 1000;
        return mensagem.length() > MAX_LENGTH ? mensagem.substring(0, MAX_LENGTH) : mensagem;
    }

    /**
     * Only MOBILIARIO and AVULSO registrations count. The type declared first in TipoCadastro
     * wins, and within it the highest cadastroGeral. No match yields an empty Optional and
     * ERRO_VALIDACAO.
     */
    private Optional<CadastroGeral> findMaxCadastroMobiliarioOuAvulso(String cnpj) {
        // Registrations with a null type are dropped by the filter, because EnumSet.contains
        // returns false for null. For example, two registrations of the same type numbered 10 and
        // 25 give 25.
        return cadastroGeralService.findByPessoaCnpjCpf(cnpj).stream()
                .filter(cadastro -> EnumSet.of(TipoCadastro.MOBILIARIO, TipoCadastro.AVULSO).contains(cadastro.getTipoCadastro()))
                .min(comparing(CadastroGeral::getTipoCadastro)
                        .thenComparing(CadastroGeral::getCadastroGeral, reverseOrder()));
    }

    /**
     * Both debtor records point to the same registration.
     */
    private void updateDevedores(PgfnArquivoItemEntityDTO item, CadastroGeral cadastro) {
        updateDevedorPreferencial(item.getDevedorPreferencial(), cadastro);
        updateDevedorOriginal(item.getDevedorOriginal(), cadastro);
    }

    private void updateDevedorPreferencial(PgfnDadosDevedorPreferencial devedor, CadastroGeral cadastro) {
        // The numeric value of the enum is stored, the same form TipoCadastro.fromValue reads back
        // when debito generation builds the manual ISS debito.
        devedor.setTipoCadastro(cadastro.getTipoCadastro().getValue());
        devedor.setCadastroGeral(cadastro.getCadastroGeral());
    }

    private void updateDevedorOriginal(PgfnDadosDevedorOriginal devedor, CadastroGeral cadastro) {
        devedor.setTipoCadastro(cadastro.getTipoCadastro().getValue());
        devedor.setCadastroGeral(cadastro.getCadastroGeral());
    }

    /**
     * A null mensagem overwrites any earlier text rather than keeping it.
     */
    private void updateSituacaoItem(PgfnArquivoItemEntityDTO item, SituacaoItemArquivoPgfn situacao, String mensagem) {
        item.getDadosDebito().setSituacao(situacao);
        item.getDadosDebito().setMensagem(mensagem);
    }

    /**
     * Within this class, changes made by verificarItem or generateNovoDebito reach the
     * repositories only through this method, with the debito data saved first.
     */
    private void salvarDadosItem(PgfnArquivoItemEntityDTO item) {
        pgfnDadosDebitoRepository.save(item.getDadosDebito());
        pgfnDadosDevedorPreferencialRepository.save(item.getDevedorPreferencial());
        pgfnDadosDevedorOriginalRepository.save(item.getDevedorOriginal());
    }

    public Page<PgfnArquivoItemDTO> searchItens(Long id, String search, Pageable pageable) {
        // The file filter and the search are each wrapped in parentheses, so an "or" in the search
        // cannot return items from other files. A blank search uses only the file filter.
        var queryId = String.format("pgfnArquivo.id==%d", id);
        // A search whose parentheses are not balanced raises EloValidationException before any
        // query is built or run.
        if (!isBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // For example, id 7 with search "situacao==VALIDADO" gives "(pgfnArquivo.id==7) and
        // (situacao==VALIDADO)".
        var queryFinal = isBlank(search) ? queryId : String.format("(%s) and (%s)", queryId, search);
        Specification<PgfnDadosDebito> specification = RsqlUtils.createSpecFrom(getEm(), queryFinal);
        // The pageable's page size and sort apply to the query, and each matching PgfnDadosDebito
        // is then mapped to a PgfnArquivoItemDTO.
        return pgfnDadosDebitoRepository.findAll(specification, pageable).map(PgfnArquivoItemDTO::new);
    }

}
