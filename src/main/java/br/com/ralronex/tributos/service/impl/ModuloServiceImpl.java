package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.dto.ModuloDTO;
import br.com.ralronex.tributos.service.ModuloService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * The modules the current client (tenant) has, as the console registers them for it. Without a
 * tenant (single-tenant mode) no module is known.
 */
@Service
public class ModuloServiceImpl implements ModuloService {

    @Override
    public List<ModuloDTO> findAllAtivos() {
        Tenant tenant = TenantContextHolder.hasTenant() ? TenantContextHolder.getTenant() : null;
        if (tenant == null || !Boolean.TRUE.equals(tenant.getAtivo()) || tenant.getModulos() == null) {
            return List.of();
        }
        return tenant.getModulos().stream()
            .filter(Objects::nonNull)
            .map(modulo -> ModuloDTO.from(modulo.name()))
            .collect(Collectors.toList());
    }
}
