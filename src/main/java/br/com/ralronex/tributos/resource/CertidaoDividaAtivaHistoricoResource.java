package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CertidaoDividaAtivaHistoricoDTO;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaHistoricoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller REST para consulta de histórico de certidões de dívida ativa
 * 
 * Fornece endpoints para consulta do histórico das certidões de dívida ativa,
 * com suporte a paginação e ordenação por data.
 */
@RestController
@RequestMapping("/api/certidoes-divida-ativa-historico")
@Transactional(readOnly = true)
public class CertidaoDividaAtivaHistoricoResource {

    private final CertidaoDividaAtivaHistoricoService certidaoDividaAtivaHistoricoService;

    /**
     * The constructor is written by hand here instead of Lombok, so the service dependency must be
     * passed at construction.
     */
    public CertidaoDividaAtivaHistoricoResource(CertidaoDividaAtivaHistoricoService certidaoDividaAtivaHistoricoService) {
        this.certidaoDividaAtivaHistoricoService = certidaoDividaAtivaHistoricoService;
    }

    /**
     * Retorna o histórico de uma certidão de dívida ativa
     * 
     * @param id ID da certidão de dívida ativa
     * @param pageable Configuração da paginação
     * @return Página com histórico das certidões ordenado por data DESC
     */
    @GetMapping("/{id}")
    public ResponseEntity<Page<CertidaoDividaAtivaHistoricoDTO>> getHistoricosPaginadosOrderByDataDesc(
            @PathVariable("id") Long id, 
            Pageable pageable) {
        
        // The Pageable from the request is passed to the service unchanged, so page number, size
        // and any client sort arrive as sent.
        return ResponseEntity.ok(certidaoDividaAtivaHistoricoService.getHistoricosPaginadosOrderByDataDesc(id, pageable));
    }
}
