/*
 * Manages TipoRequerimento entities on top of CrudService. It links items to their parent before
 * save and finds the single active type for a subject together with its fee services. It also
 * builds a summary DTO merged with context-scoped items from TipoRequerimentoItemService, and
 * computes a due date with the date generator of the type's TipoVencimento.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterial;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.dto.TipoRequerimentoComTaxasDTO;
import br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoDTO;
import br.com.ralronex.tributos.exception.TipoRequerimentoPorAssuntoException;
import br.com.ralronex.tributos.repository.TipoRequerimentoRepository;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class TipoRequerimentoService extends CrudService<TipoRequerimento, Long> {

    private final ServicoTaxaMaterialService servicoTaxaService;
    private final TipoRequerimentoItemService tipoRequerimentoItemService;
    private final TipoRequerimentoRepository tipoRequerimentoRepository;

    public TipoRequerimentoService(ServicoTaxaMaterialService servicoTaxaService,
            TipoRequerimentoItemService tipoRequerimentoItemService,
            TipoRequerimentoRepository tipoRequerimentoRepository) {
        this.servicoTaxaService = servicoTaxaService;
        this.tipoRequerimentoItemService = tipoRequerimentoItemService;
        this.tipoRequerimentoRepository = tipoRequerimentoRepository;
    }

    @Override
    protected void beforeSave(TipoRequerimento entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        entity.getItens().forEach(item -> item.setTipoRequerimento(entity));
    }

    public TipoRequerimentoComTaxasDTO findTipoRequerimentoComTaxas(Long assunto) {
        // Exactly one active type must match the subject. Zero matches give NOT_FOUND and two or
        // more give BAD_REQUEST, both as a TipoRequerimentoPorAssuntoException.
        List<TipoRequerimento> tiposRequerimentos = tipoRequerimentoRepository.findByAssuntoAndAtivoTrue(
                assunto);
        if (tiposRequerimentos.isEmpty()) {
            throw new TipoRequerimentoPorAssuntoException(HttpStatus.NOT_FOUND,
                    "Nenhum assunto vinculado a um tipo requerimento.");
        }
        if (tiposRequerimentos.size() > 1) {
            throw new TipoRequerimentoPorAssuntoException(HttpStatus.BAD_REQUEST,
                    "É permitido apenas um tipo de requerimento por assunto.");
        }
        TipoRequerimento tipoRequerimento = tiposRequerimentos.get(0);
        List<ServicoTaxaMaterial> servicosTaxas = servicoTaxaService.findAllServicosByTipoRequerimento(
                tipoRequerimento.getId());

        return new TipoRequerimentoComTaxasDTO(tipoRequerimento, servicosTaxas);
    }

    public TipoRequerimentoDTO getResumo(Long id) {
        // A missing id fails with a validation error before any items are fetched.
        TipoRequerimentoDTO dto = TipoRequerimentoDTO.from(
                this.tipoRequerimentoRepository.findById(id)
                        .orElseThrow(() -> new EloValidationException(
                                "Tipo Requerimento não encontrado.")));
        // The summary's items come from the context-scoped item query and are appended after
        // TipoRequerimentoDTO.from builds the base DTO.
        dto.getItens().addAll(this.tipoRequerimentoItemService.findByTipoRequerimento(id));
        return dto;
    }

    public LocalDate generateDate(Long idTipoRequerimento, LocalDate dataBase) {
        // Loads the type through the inherited findOne and delegates to the entity overload.
        var tipoRequerimento = findOne(idTipoRequerimento);
        return generateDate(tipoRequerimento, dataBase);
    }

    public LocalDate generateDate(TipoRequerimento tipoRequerimento, LocalDate dataBase) {
        // A null base date falls back to today: for example, generateDate(tipo, null) computes
        // from LocalDate.now().
        var internalDate = Objects.nonNull(dataBase) ? dataBase : LocalDate.now();
        var suprimento = tipoRequerimento.getSuprimentoParaGerarData();
        var tipoVencimento = tipoRequerimento.getTipoVencimento();
        // A type without a TipoVencimento fails with an IllegalArgumentException from Spring's
        // Assert before any date is generated.
        Assert.notNull(tipoVencimento,
                "Tipo de cálculo de prazo é obrigatório para o tipo de requerimento");
        // The type's suprimento value is passed to the generator together with the base date.
        return tipoVencimento.getDateGenerator().gerarProximaData(internalDate, suprimento);
    }
}
