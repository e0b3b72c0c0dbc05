/*
 * Declares the hand-written boleto queries that sit beside the derived ones. They cover a paged
 * DTO search and two unpaged variants over the same cadastro id and filter, plus code generation
 * and a carnê lookup.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.pagamento.BloquetoCalculoCarneDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BoletoRepositoryCustom {

    void geraCodigoBoleto(Bloqueto boleto);

    Page<BoletoDTO> findBoleto(Long idCadastro, FiltroBoletoDTO filtro, Pageable pageable);
    
    /**
     * Unlike findBoleto, this takes no Pageable, so it returns every match as an entity.
     */
    List<Bloqueto> findAllBoletoByFiltro(Long idCadastro, FiltroBoletoDTO filtro);

    List<Long> findAllBoletoIdsByFiltro(Long idCadastro, FiltroBoletoDTO filtro);
    
    List<BloquetoCalculoCarneDTO> getBoletosLoteCarneCotaUnicaPagaCancelar(Long entidade, Long exercicio, Long carne);

}
