/*
 * Creates property valuations for a general registration inside a class-wide transaction. The
 * insert hook stamps each new valuation with the registration's next sequence and today's date.
 * For manual valuations it also replaces the registration reference with the loaded entity. The
 * automatic path loads the registration, has the values service compute the four appraisal values
 * from its type value and number, builds the valuation and saves it with a null authentication.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.enums.Origem;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioAvaliacaoRepository;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class CadastroImobiliarioAvaliacaoService extends CrudService<CadastroImobiliarioAvaliacao, Long> {

    private final CadastroImobiliarioAvaliacaoRepository avaliacaoRepository;
    private final CadastroGeralService cadastroGeralService;
    private final ImobiliarioAvaliacaoValoresService imobiliarioAvaliacaoValoresService;

    @Override
    protected void beforeInsert(CadastroImobiliarioAvaliacao entity) {
        // The sequence is read using the id on the incoming reference, before any reload, so the
        // reference must already carry that id.
        entity.setSequencia(this.getNextSequencia(entity.getCadastroGeral().getId()));
        entity.setDataAvaliacao(LocalDate.now());

        // Only manual valuations get their registration reloaded. An automatic valuation already
        // carries the entity loaded in gerarAvaliacaoAutomatica.
        if (Origem.MANUAL.equals(entity.getOrigem())) {
            entity.setCadastroGeral(this.findCadastroGeralById(entity.getCadastroGeral().getId()));
        }
        super.beforeInsert(entity);
    }

    public CadastroImobiliarioAvaliacao gerarAvaliacaoAutomatica(Long cadastroGeralId) {
        CadastroGeral cadastroGeral = this.findCadastroGeralById(cadastroGeralId);

        // The calculation is keyed by the registration's type value and number, not by its
        // database id.
        ValoresAvaliacaoImobiliarioDTO valores =
                imobiliarioAvaliacaoValoresService.calcularValoresAvaliacao(cadastroGeral.getTipoCadastro().getValue(), cadastroGeral.getCadastroGeral());

        CadastroImobiliarioAvaliacao avaliacao = CadastroImobiliarioAvaliacao.fromCalculoAutomatico(cadastroGeral,
                valores.getValorVenalTerritorial(),
                valores.getValorVenalPredial(),
                valores.getValorVenalTerritorialITBI(),
                valores.getValorVenalPredialITBI());

        return this.save(avaliacao, null);
    }

    public CadastroGeral findCadastroGeralById(Long id) {
        return cadastroGeralService.findOne(id);
    }

    /**
     * The repository query itself returns the next number, so no increment is applied here.
     */
    public Long getNextSequencia(Long cadastroGeralId) {
        return avaliacaoRepository.getNextSequenciaByCadastroGeralId(cadastroGeralId);
    }
}
