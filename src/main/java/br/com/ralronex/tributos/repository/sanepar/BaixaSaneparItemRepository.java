/*
 * Spring Data repository for BaixaSaneparItem, read per parent BaixaSanepar and filtered by item
 * situation.
 */
package br.com.ralronex.tributos.repository.sanepar;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface BaixaSaneparItemRepository extends CrudRepository<BaixaSaneparItem, Long> {

    /**
     * Derived query returning the items of the given baixa whose situacao equals any value in the
     * list.
     */
    List<BaixaSaneparItem> findAllByBaixaAndSituacaoIn(BaixaSanepar baixaSanepar, List<SituacaoItemSanepar> situacao);
}
