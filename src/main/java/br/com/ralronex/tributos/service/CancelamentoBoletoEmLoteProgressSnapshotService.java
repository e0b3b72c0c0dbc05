/*
 * Keeps the latest progress of a batch boleto cancellation in Redis, keyed by execution id, so it
 * can be read back later. Both save and lookup quietly do nothing when the feature flag is off,
 * the id is missing or no RedisTemplate bean exists. Redis errors are logged rather than thrown,
 * so snapshots are best effort.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.notification.dto.CancelamentoBoletoEmLoteProgressDTO;

import java.time.Duration;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class CancelamentoBoletoEmLoteProgressSnapshotService {

    private static final String ROUTINE_SLUG = "cancelamento-boleto";
    /**
     * Each save resets this one-day expiry, so a snapshot disappears a day after its last update.
     */
    private static final Duration TTL = Duration.ofDays(1);

    /**
     * Resolved lazily through ObjectProvider so the service still starts without a RedisTemplate
     * bean, in which case getIfAvailable returns null.
     */
    private final ObjectProvider<RedisTemplate<String, Object>> redisTemplateProvider;

    /**
     * Defaults to true when the property is absent.
     */
    @Value("${tributos.redis-snapshot.enabled:true}")
    private boolean redisSnapshotEnabled;

    public void save(CancelamentoBoletoEmLoteProgressDTO progress) {
        if (!redisSnapshotEnabled) {
            return;
        }
        if (progress == null || progress.getExecutionId() == null) {
            return;
        }
        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return;
        }
        try {
            redisTemplate.opsForValue().set(buildKey(progress.getExecutionId()), progress, TTL);
        } catch (Exception ex) {
            log.warn("Não foi possível persistir snapshot de cancelamento de boleto em lote no Redis. executionId={}", progress.getExecutionId(), ex);
        }
    }

    public Optional<CancelamentoBoletoEmLoteProgressDTO> findByExecutionId(Long executionId) {
        if (!redisSnapshotEnabled) {
            return Optional.empty();
        }
        if (executionId == null) {
            return Optional.empty();
        }
        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return Optional.empty();
        }
        try {
            Object raw = redisTemplate.opsForValue().get(buildKey(executionId));
            if (raw == null) {
                return Optional.empty();
            }
            // If the stored value is not this DTO, the ClassCastException is caught below and an
            // empty result is returned.
            return Optional.of((CancelamentoBoletoEmLoteProgressDTO) raw);
        } catch (Exception ex) {
            log.warn("Não foi possível recuperar snapshot de cancelamento de boleto em lote do Redis. executionId={}", executionId, ex);
            return Optional.empty();
        }
    }

    /**
     * Shared by save and findByExecutionId so both address the same key for an execution.
     */
    private String buildKey(Long executionId) {
        return ProgressSnapshotKeyBuilder.build(ROUTINE_SLUG, executionId);
    }
}
