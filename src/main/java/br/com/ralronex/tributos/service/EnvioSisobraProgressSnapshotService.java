/*
 * Stores and reads progress snapshots of the envio-sisobra routine in Redis, one value per
 * execution id. Both operations are best effort. They do nothing, or return empty, when the
 * feature flag is off, the progress or id is null, or no RedisTemplate bean is available. Redis
 * errors are logged as warnings instead of propagating. Keys for save and findByExecutionId come
 * from ProgressSnapshotKeyBuilder with the same routine slug, so both address the same entry for a
 * given id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.notification.dto.EnvioSisobraProgressDTO;

import java.time.Duration;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class EnvioSisobraProgressSnapshotService {

    private static final String ROUTINE_SLUG = "envio-sisobra";
    /**
     * Passed on every write, so each save restarts the one-day expiry of that snapshot.
     */
    private static final Duration TTL = Duration.ofDays(1);

    /**
     * Resolved on each call through ObjectProvider, so a missing RedisTemplate bean disables
     * snapshots instead of failing injection.
     */
    private final ObjectProvider<RedisTemplate<String, Object>> redisTemplateProvider;

    /**
     * Defaults to true when the property is absent.
     */
    @Value("${tributos.redis-snapshot.enabled:true}")
    private boolean redisSnapshotEnabled;

    public void save(EnvioSisobraProgressDTO progress) {
        if (!redisSnapshotEnabled) return;

        if (progress == null || progress.getExecutionId() == null) return;

        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) return;

        try {
            // Overwrites any earlier snapshot for the same execution, so only the latest progress
            // is kept.
            redisTemplate.opsForValue().set(buildKey(progress.getExecutionId()), progress, TTL);
        } catch (Exception ex) {
            log.warn(
                "Não foi possível persistir snapshot de envio sisobra no Redis. executionId={}",
                progress.getExecutionId(), ex
            );
        }
    }

    public Optional<EnvioSisobraProgressDTO> findByExecutionId(Long executionId) {
        if (!redisSnapshotEnabled) return Optional.empty();
        if (executionId == null) return Optional.empty();

        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) return Optional.empty();

        try {
           Object raw = redisTemplate.opsForValue().get(buildKey(executionId));
           if (raw == null) return Optional.empty();
           // The cast assumes the template's serializer restores an EnvioSisobraProgressDTO. A
           // value of any other type throws ClassCastException, which the catch below turns into a
           // warning and an empty result.
           return Optional.of((EnvioSisobraProgressDTO) raw);
        } catch (Exception ex) {
            log.warn(
                "Não foi possível recuperar snapshot de envio sisobra do Redis. executionId={}",
                executionId, ex
            );
            return Optional.empty();
        }
    }

    private String buildKey(Long executionId) {
        return ProgressSnapshotKeyBuilder.build(ROUTINE_SLUG, executionId);
    }
}
