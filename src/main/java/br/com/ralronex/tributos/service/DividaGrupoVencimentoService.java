/*
 * Manages the due-date groups of a debt, each group holding a list of generated installments. A
 * new group is attached to a debt loaded by id, given its composite key and the next group number,
 * and then saved. An update copies only the base date, installment count and installments onto the
 * stored group. Both paths first require the installment list to be non-empty and its size to
 * equal the declared installment count.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoId;
import br.com.ralronex.tributos.repository.DividaGrupoVencimentoRepository;
import br.com.ralronex.tributos.repository.DividaRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DividaGrupoVencimentoService extends CrudService<DividaGrupoVencimento, DividaGrupoVencimentoId> {

    private final DividaGrupoVencimentoRepository dividaGrupoVencimentoRepository;
    private final DividaRepository dividaRepository;

    public DividaGrupoVencimentoService(DividaGrupoVencimentoRepository dividaGrupoVencimentoRepository, DividaRepository dividaRepository) {
        this.dividaGrupoVencimentoRepository = dividaGrupoVencimentoRepository;
        this.dividaRepository = dividaRepository;
    }

    /**
     * Returns the groups of one debt ordered by group number, ascending.
     */
    public List<DividaGrupoVencimento> findByDividaId(Long id) {
        return dividaGrupoVencimentoRepository.findByDividaIdOrderByIdGrupoVencimentoAsc(id);
    }

    public DividaGrupoVencimento save(Long idDivida, DividaGrupoVencimento dividaGrupoVencimento) {
        // An unknown debt id fails with a validation error before the installments are checked.
        Divida divida = dividaRepository.findById(idDivida)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a dívida com o id %d.", idDivida)));

        // Validation runs before any field is set, so this method leaves a rejected group
        // untouched.
        this.validaParcela(dividaGrupoVencimento);

        dividaGrupoVencimento.setDivida(divida);
        // Fills the composite key from the loaded debt and the next group number before
        // setDividaTributoParcelaId is called. A null Authentication is passed to the inherited
        // save.
        dividaGrupoVencimento.getId().setDivida(divida.getDivida());
        dividaGrupoVencimento.getId().setGrupoVencimento(dividaGrupoVencimento.getProximoNumeroVencimento());
        dividaGrupoVencimento.setDividaTributoParcelaId();

        return save(dividaGrupoVencimento, null);
    }

    public DividaGrupoVencimento update(DividaGrupoVencimento dividaGrupoVencimentoAtualizado) {
        // The stored group is loaded by the incoming id and changed in place, so its other fields
        // keep their stored values. A missing group fails with a message naming the group, debt
        // and exercise.
        DividaGrupoVencimento dividaGrupoVencimento = dividaGrupoVencimentoRepository.findById(dividaGrupoVencimentoAtualizado.getId())
                .orElseThrow(() -> new EloValidationException(
                        String.format("Nāo foi possível encontrar o grupo de vencimento %d na dívida %d para exercício %d.",
                                dividaGrupoVencimentoAtualizado.getId().getGrupoVencimento(),
                                dividaGrupoVencimentoAtualizado.getId().getDivida(),
                                dividaGrupoVencimentoAtualizado.getId().getExercicio())));

        this.validaParcela(dividaGrupoVencimentoAtualizado);

        dividaGrupoVencimento.setDataBase(dividaGrupoVencimentoAtualizado.getDataBase());
        dividaGrupoVencimento.setNumeroParcelas(dividaGrupoVencimentoAtualizado.getNumeroParcelas());
        // Installments are merged into the stored group through mergeParcelas, not assigned as a
        // new list.
        dividaGrupoVencimento.mergeParcelas(dividaGrupoVencimentoAtualizado.getParcelas());

        return save(dividaGrupoVencimento, null);
    }

    /**
     * A declared count of 3 with 2 generated installments is rejected, while 3 with 3 passes.
     */
    private void validaParcela(DividaGrupoVencimento dividaGrupoVencimento) {
        if (dividaGrupoVencimento.getParcelas().isEmpty()) {
            throw new EloValidationException("Necessário ter parcela(s) gerada(s) para salvar o grupo de vencimento.");
        }

        if (!dividaGrupoVencimento.getNumeroParcelas().equals(dividaGrupoVencimento.getParcelas().size())) {
            throw new EloValidationException("Necessário que a quantidade de parcela(s) gerada(s) seja igual ao número de parcelas.");
        }
    }

    public void delete(DividaGrupoVencimentoId id) {
        // Deletes by composite id directly through the repository.
        dividaGrupoVencimentoRepository.deleteById(id);
    }
}
