/*
 * Validates one Sanepar baixa item against its matrícula records and stores the outcome on the
 * item. When every check passes, the item becomes VALIDADO with "Apto para baixa"; otherwise it
 * becomes ERRO_VALIDACAO with the message of the first exception thrown. The checks run in order
 * through SaneparMatriculaService, and AdequacoesBaixaSaneparService is called first when no
 * record exists for the matrícula. verificarBatch leaves saving to its caller, while verificar
 * loads the item by id and saves it.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;
import br.com.ralronex.tributos.repository.sanepar.BaixaSaneparItemRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class VerificacaoSaneparService {

    private final BaixaSaneparItemRepository baixaSaneparItemRepository;
    private final SaneparMatriculaService saneparMatriculaService;
    private final AdequacoesBaixaSaneparService adequacoesBaixaSaneparService;

    private static final SituacaoItemSanepar ERROR = SituacaoItemSanepar.ERRO_VALIDACAO;
    private static final SituacaoItemSanepar SUCCESS = SituacaoItemSanepar.VALIDADO;

    private static final String SUCCESS_MESSAGE = "Apto para baixa";

    @Transactional
    public void verificarBatch(BaixaSaneparItem item) {

        verifica(item);
    }

    public void verificar(Long idBaixaSanepar, Long idBaixaSaneparItem) {

        BaixaSaneparItem item = findBaixaSaneparItems(idBaixaSanepar, idBaixaSaneparItem);

        verifica(item);

        save(item);
    }

    private BaixaSaneparItem findBaixaSaneparItems(Long idBaixaSanepar, Long idBaixaSaneparItem) {

        return baixaSaneparItemRepository.findById(idBaixaSaneparItem)
            .orElseThrow(() -> new EloValidationException(String.format("Item %s do lote %s não encontrado", idBaixaSaneparItem, idBaixaSanepar)));
    }

    public void verifica(BaixaSaneparItem item) {

        // The baixa id is used only in the two log lines.
        long loteId = item.getBaixa().getId();

        log.debug("Iniciando processo de validação dos itens do lote: [{}] ", loteId);

        // Any exception, not only EloValidationException, stops at the failing check and becomes
        // the item's message, so later checks are skipped. Example: a matrícula with two records
        // fails the count check with "Matrícula está registrada para mais de um cadastro", and the
        // link check never runs.
        try {
            validate(item);
            item.setSituacao(SUCCESS);
            item.setMensagem(SUCCESS_MESSAGE);
        } catch (Exception e) {
            item.setSituacao(ERROR);
            item.setMensagem(e.getMessage());
        }

        log.debug("Finalizando processo de validação dos itens do lote: [{}] ", loteId);
    }

    /**
     * Public and throwing, so callers can run the checks without the item being updated.
     */
    public void validate(BaixaSaneparItem item) {
        validaSeTemMatriculaCadastrada(item);

        validaSeTemMaisDeUmCadastroDaMatricula(item);

        validaSeTemVinculoComCadastroAvulsoRuralMobiliarioOuImobiliario(item);
    }

    private void validaSeTemMatriculaCadastrada(BaixaSaneparItem item) {

        // A missing matrícula is not an error by itself. The item is handed to adequarVinculos
        // before the following checks query the matrícula again.
        boolean exists = saneparMatriculaService.existsByMatricula(item.getMatricula());

        if (!exists) {

            adequacoesBaixaSaneparService.adequarVinculos(item);
        }
    }

    private void validaSeTemMaisDeUmCadastroDaMatricula(BaixaSaneparItem item) {

        int count = saneparMatriculaService.countByMatricula(item.getMatricula());

        // Zero or one record passes this check; only two or more fail.
        if (count > 1) {

            registraInconsistencia("Matrícula está registrada para mais de um cadastro");
        }
    }

    private void validaSeTemVinculoComCadastroAvulsoRuralMobiliarioOuImobiliario(BaixaSaneparItem item) {

        boolean exists =
            saneparMatriculaService.existsVinculoComCadastroAvulsoRuralMobiliarioOuImobiliario(item.getMatricula());

        if (!exists) {

            registraInconsistencia("Matrícula não está vinculada à cadastros dos tipos Avulso, Imobiliário, Mobiliário ou Rural");
        }
    }

    private void save(BaixaSaneparItem item) {

        baixaSaneparItemRepository.save(item);
    }

    /**
     * Always throws, turning the message into the EloValidationException that verifica catches.
     */
    private void registraInconsistencia(String message) {

        throw new EloValidationException(message);
    }
}
